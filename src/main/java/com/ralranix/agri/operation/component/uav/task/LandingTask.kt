/*
 * Commands the drone to land over whichever link is online, preferring the local one, then logs
 * the landing against the current route. setUav must be called before the task runs, because the
 * lateinit uav is read at the start of onTaskRun; without it an
 * UninitializedPropertyAccessException is thrown. The returned value names the link that carried
 * the command: 1 for local, 2 for remote. A missing session or endpoint on the chosen link throws
 * NullPointerException naming that link.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.constant.UserOperation
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager

class LandingTask:SingleTask<Int>(){
    private lateinit var uav: Uav

    fun getUav(): Uav = uav

    fun setUav(uav: Uav): LandingTask {
        this.uav = uav
        return this
    }

    override fun onTaskRun(): Int {

        val session:ISession
        val endpoint:IEndPoint
        val timeout:Long
        val linkType:Int

        // Reads the property once into a local, so the whole run works on one Uav even if setUav
        // is called again meanwhile.
        val uav = this.uav

        // link 1 is the local link, otherwise the remote link (2) is used
        if(uav.getLinkStatus(1).isOnLine()){
            session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            endpoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
            // The local link gets a 200 ms timeout and the remote link 1000 ms; both paths use 5
            // retries.
            timeout = 200L
            linkType = 1
        }else{
            session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            endpoint = uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
            timeout = 1000L
            linkType = 2
        }


        val result = session
                .call(CommandManager.getFcCommand().setFlight(2, 0))
                .setTo(endpoint)
                .timeout(timeout)
                .retry(5)
                .execute()
                .getResult()?:false
        // A null or false reply aborts with FailureException before any log entry is written.
        if(!result){
            throw FailureException()
        }

        val route = uav.taskData.route
        if(route!=null){
            // Log errors are swallowed, so a failed write never turns a successful landing into a
            // failure.
            try {
                RouteRecordHelper.appendLog(
                        OperationGlobal.user,
                        uav,
                        route,
                        UserOperation(UserOperation.OP_LAND,UnixTime.utcNow()),
                        uav.taskData.currentPoint
                )
            }catch (e:Exception){}
        }
        return linkType
    }
}
