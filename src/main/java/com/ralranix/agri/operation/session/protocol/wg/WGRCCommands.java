/*
 * Lists the remote controller's commands as methods tagged with command ids, with
 * WGRCommandFactory named as the command class.
 */
package com.ralranix.agri.operation.session.protocol.wg;

import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult;
import com.ralranix.agri.operation.session.rover.annotations.CommandClass;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;

/**
 * Commands of the WG1 gateway's remote controller.
 */
@CommandClass(WGRCommandFactory.class)
public interface WGRCCommands {
    /**
     * Uses the same id 0x01 and result type as the gateway's own query.
     */
    @CommandID(0x01)
    WGRCCommand<WGDeviceInfoResult> getDeviceInfo();
}
