/*
 * Resumes a paused flight over the local link when it is online, otherwise over the remote one,
 * and picks a guarded resume mode when the route contains avoidance points. Session and endpoint
 * are resolved first and must both be non-null. The guard decision then sets the second argument
 * of the resume command. Only a true reply leads to the OP_RESUME log entry. Returns 1 for the
 * local link or 2 for the remote link.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.constant.UserOperation
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager

class ResumeTask(private val uav:Uav):SingleTask<Int>(){

    override fun onTaskRun(): Int {
        val session:ISession?
        val endpoint:IEndPoint?
        val linkType:Int

        // link 1 is the local link, otherwise the remote link (2) is used
        if(uav.getLinkStatus(1).isOnLine()){
            session = SessionManager.getLocalSession()
            endpoint=uav.localEndpoint
            linkType = 1
        }else{
            session = SessionManager.getRemoteSession()
            endpoint=uav.remoteEndpoint
            linkType = 2
        }

        // These nulls are checked only after the link choice, so the exception message does not
        // say which link lacked a session or endpoint.
        if(session==null)throw IllegalArgumentException("No Session")
        if(endpoint==null)throw IllegalArgumentException("No EndPoint")

        // Guard mode needs module 1 to be present; without it the route is never inspected and
        // pauseType stays 2.
        val hasGuardModule = uav.moduleManager.find(1)!=null

        // a route of type 1 with avoidance way points needs the guarded resume mode
        val needGuard = when(hasGuardModule){
            true->{
                uav.taskData.route?.let {
                    if(it.type==Route.TYPE_STANDARD){
                        // A way point qualifies only when all REF_TYPE_AVOID bits are set in its
                        // ref_type, and one such point is enough; a null route or a non-standard
                        // route gives false.
                        it.wayPoints.any { wayPoint ->
                            wayPoint.ref_type.and(WayPoint.REF_TYPE_AVOID) == WayPoint.REF_TYPE_AVOID
                        }
                    }else{
                        false
                    }
                }?:false
            }
            else->false
        }

        val pauseType = when(needGuard){
            true->5
            else->2
        }

        // No timeout or retry is set on this call, unlike the land and stop tasks, so the call
        // builder's own behaviour applies.
        val result = session
                .call(CommandManager.getFcCommand().setFlight(8, pauseType))
                .setTo(endpoint).execute().booleanResult
        if (!result) throw FailureException()
        uav.taskData.route?.let {
            try {
                RouteRecordHelper.appendLog(
                        OperationGlobal.user, uav, it,
                        UserOperation(UserOperation.OP_RESUME, UnixTime.utcNow()),
                        uav.taskData.currentPoint
                )
            }catch (e:Exception){}
        }
        return linkType
    }
}
