/*
 * Declares the remote controller's commands for RCCommandFactory, the factory named by the
 * CommandClass annotation. Each method carries a CommandID, and its return type names the reply
 * model; the set commands answer with a Boolean.
 */
package com.ralranix.agri.operation.session.protocol.rc;

import com.ralranix.agri.operation.session.protocol.rc.model.PlaneInfoData;
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions;
import com.ralranix.agri.operation.session.protocol.rc.model.RCKeyStatus;
import com.ralranix.agri.operation.session.protocol.rc.model.RCModuleInfo;
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions;
import com.ralranix.agri.operation.session.protocol.rc.model.RCStatusData;
import com.ralranix.agri.operation.session.rover.RCCommandFactory;
import com.ralranix.agri.operation.session.rover.annotations.CommandClass;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.U8;

/**
 * Commands of the remote controller (RC frames to its port).
 */
@CommandClass(RCCommandFactory.class)
public interface RCCommands {
    /**
     * The page argument is marked U8, a single unsigned byte.
     */
    @CommandID(0x10)
    RCCommand<RCModuleInfo> getModuleList(@U8 int page);

    @CommandID(0x20)
    RCCommand<RCStatusData> getStatus();

    @CommandID(0x21)
    RCCommand<RCKeyStatus> getKeyStatus();

    @CommandID(0x30)
    RCCommand<RCFlightOptions> getFlightOptions();

    /**
     * Get and set pairs share a model: 0x30 and 0x31 both use RCFlightOptions, and 0x32 and 0x33
     * both use RCSprayOptions.
     */
    @CommandID(0x31)
    RCCommand<Boolean> setFlightOptions(RCFlightOptions options);

    @CommandID(0x32)
    RCCommand<RCSprayOptions> getSprayOptions();

    @CommandID(0x33)
    RCCommand<Boolean> setSprayOptions(RCSprayOptions options);

    @CommandID(0x40)
    RCCommand<Boolean> setPlaneInfo(PlaneInfoData info);
}
