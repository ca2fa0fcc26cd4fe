/*
 * Asks the flight controller, over the local session, to take RTK corrections from a fixed network
 * station with the given id. It returns only when the command reports true; a false or null reply
 * raises FailureException.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData

class ConnectCloudRTKStationTask(private val uav:Uav, private val stationId:Int):SimpleTask<Boolean>(){
    override fun run(): Boolean {
        val session= SessionManager.getLocalSession() ?: throw IllegalArgumentException("no session")
        val endpoint= uav.localEndpoint ?: throw IllegalArgumentException("no endpoint")
        // The stored remote station name is cleared before the command is sent, so it stays empty
        // even when the call then fails.
        uav.rtkData.remoteName=""
        // A null command result is treated as false, so it also ends in FailureException.
        val result = session
                .call(
                        CommandManager.getGpsCommand()
                                .setRTKConfig(SetRTKConfigData(SetRTKConfigData.FLAGS_NET,
                                        SetRTKConfigData.SOURCE_FIXED,
                                        stationId)
                                )
                )
                .setTo(endpoint)
                .execute()
                .getResult() ?: false

        if(!result){
            throw  FailureException()
        }
        return result
    }
}
