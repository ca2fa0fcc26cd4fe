package com.ralranix.agri.operation.session.protocol.fc;

import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus;
import com.ralranix.agri.operation.session.protocol.fc.model.Command0x19;
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.HomeInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.ModulesResult;
import com.ralranix.agri.operation.session.protocol.fc.model.RouteDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetSwitchesData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetWayPointData;
import com.ralranix.agri.operation.session.rover.FCCommandFactory;
import com.ralranix.agri.operation.session.rover.annotations.CommandClass;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.U8;

/**
 * Commands of the flight controller (module 1).
 */
@CommandClass(FCCommandFactory.class)
public interface FCCommands {

    @CommandID(4)
    @Module(1)
    FCCommand<FCDataResult> getFCData();

    /**
     * action: 1 take off, 2 land, 3 go home, 6 hover (stop), 7 start the route, 8 resume.
     */
    @CommandID(6)
    @Module(1)
    FCCommand<Boolean> setFlight(@U8 int action, @U8 int param);

    @CommandID(8)
    @Module(1)
    FCCommand<Boolean> setRouteConfig(SetRouteConfigData data);

    @CommandID(9)
    @Module(1)
    FCCommand<RouteDataResult> getRouteData();

    @CommandID(11)
    @Module(1)
    FCCommand<Boolean> setWayPoint(SetWayPointData data);

    @CommandID(13)
    @Module(1)
    FCCommand<Boolean> setSwitches(SetSwitchesData data);

    @CommandID(16)
    @Module(1)
    FCCommand<ModulesResult> getModules(@U8 int pageIndex);

    @CommandID(20)
    @Module(1)
    FCCommand<BatteryStatus> getBatteryStatus();

    /**
     * The altitude (0.01 m), the flight error and the sonar state.
     */
    @CommandID(25)
    @Module(1)
    FCCommand<Command0x19> getCommand0x19();

    @CommandID(29)
    @Module(1)
    FCCommand<HomeInfoResult> getHomeInfo();

    /**
     * mode: the obstacle avoidance mode of the route.
     */
    @CommandID(46)
    @Module(1)
    FCCommand<Boolean> setCollisionProtection(@U8 int mode);
}
