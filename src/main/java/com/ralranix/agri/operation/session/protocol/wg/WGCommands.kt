/*
 * Lists the gateway's commands as methods tagged with command ids, with WGCommandFactory named as
 * the command class.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID

/**
 * Commands of the WG1 gateway.
 */
@CommandClass(WGCommandFactory::class)
interface WGCommands {
    /**
     * Id 0x01, with its result typed WGDeviceInfoResult.
     */
    @CommandID(0x01)
    fun getDeviceInfo(): WGCommand<WGDeviceInfoResult>
}
