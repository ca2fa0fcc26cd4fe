/*
 * Turns the flight controller's automatic obstacle avoidance on or off and copies the setting into
 * the remote controller's flight options. run uses the local link when link 1 of the UAV reports
 * online and the remote link otherwise. It then sends a hover command, then the obstacle-avoidance
 * setting, and finally updates the remote controller.
 */
package com.ralranix.agri.operation.base.session.task

import com.xa.kit.widget.rc.RCManager
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.ErrorCatch
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetXSenseObstacleAvoidData

class SetAutoObstacleAvoidTask(
        val uav: Uav?,
        val enable: Boolean
): SimpleTask<Unit>() {
    override fun run() {
        val session: ISession
        val endPoint: IEndPoint

        val linkStatus = uav?.getLinkStatus(1)

        // A null uav also takes the remote branch, where uav?.remoteEndpoint!! throws
        // NullPointerException.
        if (uav != null && linkStatus != null && linkStatus.isOnLine()) {
            session = SessionManager.getLocalSession()!!
            endPoint = uav.localEndpoint!!
        } else {
            session = SessionManager.getRemoteSession()!!
            endPoint = uav?.remoteEndpoint!!
        }

        // A failed hover command is swallowed, so the obstacle-avoidance command is still sent.
        try{
            // hover first
            session.call(CommandManager.fcCommand.setFlight(6, 0))
                    .setTo(endPoint)
                    .retry(3)
                    .execute()
        }catch (e:Exception){
            // nothing
        }


        ErrorCatch.ofCommand(Res.getString(R.string.operation_uav_op_set_obstacle_avoid)) {
            val success = session.call(CommandManager.fcCommand.setXSenseObstacleAvoid(SetXSenseObstacleAvoidData(enable)))
                    .setTo(endPoint)
                    .retry(3)
                    .execute()
                    .booleanResult
            // A false booleanResult becomes FailureException inside the ErrorCatch.ofCommand
            // block.
            if(success){
                return@ofCommand success
            }else{
                throw FailureException()
            }
        }

        setRCOption(session,enable)
    }

    /**
     * Acts only for device types 20 and 21. It reads the current flight options, sets avoidObs and
     * writes the whole set back. These calls have no setTo, unlike the flight controller calls.
     * Any failure is dropped, so the UAV keeps its new setting even when the controller is not
     * updated.
     */
    private fun setRCOption(session:ISession, enabled:Boolean){
        val deviceType = RCManager.getCurrent().deviceType
        if(deviceType == 20 || deviceType == 21){
            try{
                val options = session.call(CommandManager.rcCommand.flightOptions)
                        .retry(3)
                        .execute()
                        .notNullResult
                options.avoidObs = enabled
                if(!session.call(CommandManager.rcCommand.setFlightOptions(options))
                                .retry(3)
                                .execute()
                                .booleanResult){
                    throw FailureException()
                }
            }catch (e:Exception){
                // ignore
            }
        }
    }
}
