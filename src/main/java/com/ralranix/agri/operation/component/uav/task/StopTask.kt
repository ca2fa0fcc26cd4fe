/*
 * Sends a stop command to the drone over the local link if it is online, otherwise over the remote
 * one. On success it records a hover operation against the current route. A missing session or
 * endpoint on the chosen link throws NullPointerException naming that link. Returns 1 or 2 to tell
 * the caller which link was used.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.operation.base.constant.UserOperation
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager

class StopTask(private val uav: Uav): SimpleTask<Int>() {

    override fun run(): Int {
        val session:ISession
        val endpoint:IEndPoint
        val timeout:Long
        val linkType:Int
        // link 1 is the local link, otherwise the remote link (2) is used
        if(uav.getLinkStatus(1).isOnLine()){
            session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            endpoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
            // The local link gets 300 ms per attempt and the remote link 1000 ms, each with 2
            // retries, fewer than the 5 that LandingTask uses.
            timeout = 300L
            linkType = 1
        }else{
            session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            endpoint = uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
            timeout = 1000L
            linkType = 2
        }

        val result = session
                .call(CommandManager.getFcCommand().setFlight(6, 0))
                .setTo(endpoint)
                .retry(2)
                .timeout(timeout)
                .execute()
                .getResult()?:false

        // A null reply is treated as false and raises FailureException, so nothing is logged for a
        // rejected stop.
        if(!result){
            throw FailureException()
        }

        uav.taskData.route?.let {
            // Logging failures are ignored because the stop has already been accepted by this
            // point.
            try {
                RouteRecordHelper.appendLog(
                        OperationGlobal.user, uav, it,
                        UserOperation(UserOperation.OP_HOVER, UnixTime.utcNow()),
                        uav.taskData.currentPoint
                )
            }catch (e:Exception){}
        }
        return linkType
    }
}
