package com.ralranix.agri.operation.session.protocol.xstation

import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDSMTile
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID

/**
 * Commands to an XStation ground station, in flight-controller frames over its TCP channel.
 */
@CommandClass(FCCommandFactory::class)
interface XStationCommands {
    @CommandID(0x60)
    fun getDSMTile(param: XStationDSMTile): FCCommand<XStationDSMTile>
}
