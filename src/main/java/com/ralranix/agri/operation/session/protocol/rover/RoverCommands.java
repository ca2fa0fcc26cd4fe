/*
 * Declares the rover flight-controller command set: each method is bound by its CommandID
 * annotation to a command whose reply type is the FCCommand parameter. Reads return status, info
 * and waypoint models, setters and actions mostly return a Boolean, and the automatic task group
 * returns task models or a WPTaskReply. Several int arguments carry a U8 annotation.
 */
package com.ralranix.agri.operation.session.protocol.rover;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult;
import com.ralranix.agri.operation.session.protocol.rover.model.RCControlConfig;
import com.ralranix.agri.operation.session.protocol.rover.model.RoverStatus;
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverHomeConfigData;
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverRouteConfigData;
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverWayPointData;
import com.ralranix.agri.operation.session.protocol.rover.model.TaskControl;
import com.ralranix.agri.operation.session.protocol.rover.model.TaskInfo;
import com.ralranix.agri.operation.session.protocol.rover.model.TaskStatus;
import com.ralranix.agri.operation.session.protocol.rover.model.WPInfo;
import com.ralranix.agri.operation.session.protocol.rover.model.WPTaskHead;
import com.ralranix.agri.operation.session.protocol.rover.model.WPTaskInfo;
import com.ralranix.agri.operation.session.protocol.rover.model.WPTaskReply;
import com.ralranix.agri.operation.session.protocol.rover.model.WPTaskSectionInfo;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.U8;

public interface RoverCommands {

    //<editor-fold desc="读">
    @CommandID(4)
    FCCommand<RoverStatus> getRoverStatus();

    @CommandID(1)
    FCCommand<FCInfoResult> getFCInfo();

    /**
     * The index is tagged U8, so it covers 0 to 255; the reply uses the same model that
     * setWayPoint sends, so a waypoint read here can be edited and written back.
     */
    @CommandID(10)
    FCCommand<SetRoverWayPointData> getWayPoint(@U8 int index);
    //</editor-fold>

    //<editor-fold desc="设置 ">
    @CommandID(11)
    FCCommand<Boolean> setWayPoint(SetRoverWayPointData config);

    @CommandID(8)
    FCCommand<Boolean> setRouteConfig(SetRoverRouteConfigData config);

    @CommandID(28)
    FCCommand<Boolean> setHomeConfig(SetRoverHomeConfigData config);

    @CommandID(6)
    FCCommand<Boolean> setDrive(@U8 int type, @U8 int param);

    @CommandID(5)
    FCCommand<Boolean> setRCControlConfig(RCControlConfig config);


    //</editor-fold>

    //<editor-fold desc="动作控制">
    @CommandID(15)
    FCCommand<Boolean> emergencyStop();
    //</editor-fold>

    //<editor-fold desc="自动任务相关">
    @CommandID(0x43)
    FCCommand<WPTaskReply> clearWPTaskInfo(WPTaskHead head);

    /**
     * Every task method shares command 0x43 (67), so the ID alone does not tell them apart; only
     * the argument type and the expected reply type differ between clearing, reading and writing
     * task, waypoint and status data.
     */
    @CommandID(0x43)
    FCCommand<WPTaskReply> setTaskInfo(TaskInfo config);

    @CommandID(0x43)
    FCCommand<TaskInfo> getTaskInfo(WPTaskSectionInfo sectionInfo);

    @CommandID(0x43)
    FCCommand<WPTaskReply> setWPInfo(WPInfo config);

    @CommandID(0x43)
    FCCommand<WPInfo> getWPInfo(WPTaskSectionInfo sectionInfo);

    @CommandID(0x43)
    FCCommand<WPTaskInfo> getWPTaskInfo(WPTaskHead taskHead);

    @CommandID(0x43)
    FCCommand<WPTaskReply> setWPTaskInfo(WPTaskInfo wpTaskInfo);

    @CommandID(0x43)
    FCCommand<TaskStatus> getTaskStatus(WPTaskHead taskHead);

    @CommandID(0x43)
    FCCommand<WPTaskReply> setTaskControl(TaskControl control);

    //</editor-fold>

    @CommandID(0x14)
    FCCommand<BatteryStatus> getBatteryStatus();

    /**
     * 0x15 is 21, not the decimal 15 used by emergencyStop.
     */
    @CommandID(0x15)
    FCCommand<PowerSystemStatusResult> getPowerSystemStatus();

    /**
     * Command 0x50 (80) takes mode and status as two U8 values, separate from setDrive's type and
     * param under command 6.
     */
    @CommandID(0x50)
    FCCommand<Boolean> setDriveMode(@U8 int mode, @U8 int status);

    /**
     * Same RCControlConfig payload as setRCControlConfig, but under command 0x85 (133) instead of
     * 5.
     */
    @CommandID(0x85)
    FCCommand<Boolean> setRCControlConfig85(RCControlConfig config);

}
