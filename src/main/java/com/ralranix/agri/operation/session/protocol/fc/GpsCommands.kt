/*
 * Declares RTK commands for module 3 as annotated methods that return typed FCCommand objects,
 * with @CommandClass naming FCCommandFactory. Only getRTKStatus takes no data, and the two setters
 * return FCCommand<Boolean>.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.session.protocol.fc.model.RTKStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKLinkPairingData
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module

@CommandClass(FCCommandFactory::class)
interface GpsCommands {
    @CommandID(23)
    @Module(3)
    fun getRTKStatus(): FCCommand<RTKStatusResult>

    /**
     * Command id 2 is also used by setExpressPWM, under module 15.
     */
    @CommandID(2)
    @Module(3)
    fun setRTKConfig(data: SetRTKConfigData): FCCommand<Boolean>

    @CommandID(64)
    @Module(3)
    fun setRTKLinkPairing(data: SetRTKLinkPairingData): FCCommand<Boolean>
}
