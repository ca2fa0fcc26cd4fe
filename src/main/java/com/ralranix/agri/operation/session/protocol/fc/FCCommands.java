/*
 * Declares the flight controller's commands for FCCommandFactory: each method gives its command
 * number with @CommandID and module 1 with @Module, its arguments are what the request carries,
 * and the type inside FCCommand is what the reply is read as. Numbers 17, 43, 47, 48 and 50 are
 * declared more than once, so for them the argument type, not the number, sets the requests apart,
 * each paired with its own result type. Reads that need nothing from the caller take no argument.
 */
package com.ralranix.agri.operation.session.protocol.fc;

import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus;
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryProto;
import com.ralranix.agri.operation.session.protocol.fc.model.ControllerConfig;
import com.ralranix.agri.operation.session.protocol.fc.model.CreateRouteRecord;
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileClose;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileRead;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileWrite;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrate;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrateStatus;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsStatusData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput1Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput5Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutputData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarSafeHeight;
import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord;
import com.ralranix.agri.operation.session.protocol.fc.model.SetEmulatorData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfig2Data;
import com.ralranix.agri.operation.session.protocol.fc.model.SetGoHomeConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetRCData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteDynamicOptionData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetTapAndGoToFCData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetXSenseObstacleAvoidData;
import com.ralranix.agri.operation.session.protocol.fc.model.SlamDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.TapAndGoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.TestModeResult;
import com.ralranix.agri.operation.session.protocol.fc.model.XinChenDebug;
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

    /**
     * Commands 8, 11 and 13 send the route config, a waypoint and the switches, each declared with
     * a Boolean reply, while 9 reads route data as RouteDataResult.
     */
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

    /**
     * Battery status is command 20; command 44 below carries a battery's own frames instead.
     */
    @CommandID(20)
    @Module(1)
    FCCommand<BatteryStatus> getBatteryStatus();

    /**
     * The altitude (0.01 m), the flight error and the sonar state.
     */
    @CommandID(25)
    @Module(1)
    FCCommand<Command0x19> getCommand0x19();

    /**
     * Home info is read with 29, while the go-home setting is written with 28.
     */
    @CommandID(29)
    @Module(1)
    FCCommand<HomeInfoResult> getHomeInfo();

    /**
     * mode: the obstacle avoidance mode of the route.
     */
    @CommandID(46)
    @Module(1)
    FCCommand<Boolean> setCollisionProtection(@U8 int mode);

    /**
     * Eight stick channels, as the remote controller would send them.
     */
    @CommandID(12)
    @Module(1)
    FCCommand<Boolean> setRC(SetRCData data);

    /**
     * The electronic key: mode 1 enters the test mode.
     */
    @CommandID(14)
    @Module(1)
    FCCommand<TestModeResult> testMode(@U8 int mode);

    /**
     * Spins the motors whose bits are set; 0 stops them.
     */
    @CommandID(15)
    @Module(1)
    FCCommand<Boolean> setDynamicalSystemTest(int motors);

    /**
     * Three declarations share command 17, and in each the argument type is also the reply type,
     * so the object passed in chooses which output block is asked for and how its answer is read.
     */
    @CommandID(17)
    @Module(1)
    FCCommand<FCOutput1Data> getFCOutputData1(FCOutput1Data data);

    @CommandID(17)
    @Module(1)
    FCCommand<FCOutput5Data> getFCOutputData5(FCOutput5Data data);

    @CommandID(17)
    @Module(1)
    FCCommand<FCOutputData> getFCOutputData(FCOutputData data);

    /**
     * The argument's getBuffer is empty, so this read sends nothing, and the reply is read as
     * FCConfig2Data through its setBuffer.
     */
    @CommandID(18)
    @Module(1)
    FCCommand<FCConfig2Data> getFCConfig2(FCConfig2Data data);

    /**
     * Writing uses command 19 with SetFCConfig2Data, not FCConfig2Data, whose getBuffer sends
     * nothing.
     */
    @CommandID(19)
    @Module(1)
    FCCommand<Boolean> setFCConfig2(SetFCConfig2Data data);

    /**
     * Power system status (21) takes no argument, like the other plain reads.
     */
    @CommandID(21)
    @Module(1)
    FCCommand<PowerSystemStatusResult> getPowerSystemStatus();

    /**
     * This obstacle setting goes to module 1; the obstacle sensor's own commands in XSenseCommands
     * go to module 21.
     */
    @CommandID(22)
    @Module(1)
    FCCommand<Boolean> setXSenseObstacleAvoid(SetXSenseObstacleAvoidData data);

    /**
     * Tap-and-go is read with 23 and sent to the controller with 24.
     */
    @CommandID(23)
    @Module(1)
    FCCommand<TapAndGoResult> getTapAndGo();

    @CommandID(24)
    @Module(1)
    FCCommand<Boolean> setTapAndGoToFC(SetTapAndGoToFCData data);

    /**
     * Dynamic route options (26) are set apart from the route config of command 8.
     */
    @CommandID(26)
    @Module(1)
    FCCommand<Boolean> setRouteDynamicOption(SetRouteDynamicOptionData data);

    /**
     * Emulator data here is command 27 of module 1, apart from the getEmulator command at 0x70 in
     * EmuCommands.
     */
    @CommandID(27)
    @Module(1)
    FCCommand<Boolean> setEmulator(SetEmulatorData data);

    /**
     * The go-home point and manner; the drone keeps it for the next go-home.
     */
    @CommandID(28)
    @Module(1)
    FCCommand<Boolean> setGohomeConfig(SetGoHomeConfigData data);

    /**
     * As with command 17, the argument type FCRadarData is also the reply type.
     */
    @CommandID(30)
    @Module(1)
    FCCommand<FCRadarData> getSensesOfRadar(FCRadarData data);

    @CommandID(31)
    @Module(1)
    FCCommand<SlamDataResult> getSlamData();

    /**
     * Stores the route id and the app's 32 bytes with the route; read back by getRouteRecord.
     */
    @CommandID(40)
    @Module(1)
    FCCommand<Boolean> createRouteRecord(CreateRouteRecord data);

    /**
     * The RouteRecord argument is also the type the stored record is read back as.
     */
    @CommandID(42)
    @Module(1)
    FCCommand<RouteRecord> getRouteRecord(RouteRecord data);

    /**
     * Command 43 is declared twice; the get and set Param types set the two requests apart and
     * each has its own Result.
     */
    @CommandID(43)
    @Module(1)
    FCCommand<ControllerConfig.Get.Result> getControllerConfig(ControllerConfig.Get.Param param);

    @CommandID(43)
    @Module(1)
    FCCommand<ControllerConfig.Set.Result> setControllerConfig(ControllerConfig.Set.Param param);

    /**
     * A battery's own protocol frame, passed through the flight controller.
     */
    @CommandID(44)
    @Module(1)
    FCCommand<BatteryProto.SPPPResult<byte[]>> getBatterySPPP(BatteryProto.SPPP data);

    /**
     * Three declarations share command 47; each argument type is also its reply type, as with
     * command 17.
     */
    @CommandID(47)
    @Module(1)
    FCCommand<FCInsCalibrate> setFCInsCalibrate(FCInsCalibrate data);

    @CommandID(47)
    @Module(1)
    FCCommand<FCInsCalibrateStatus> getFCInsCalibrateStatus(FCInsCalibrateStatus data);

    @CommandID(47)
    @Module(1)
    FCCommand<FCInsStatusData> getFCInsStatus(FCInsStatusData data);

    /**
     * Command 48 is split into get and set by their Param types, like command 43.
     */
    @CommandID(48)
    @Module(1)
    FCCommand<XinChenDebug.SetData.Result> setXinChenDebugData(XinChenDebug.SetData.Param param);

    @CommandID(48)
    @Module(1)
    FCCommand<XinChenDebug.GetData.Result> getXinChenDebugData(XinChenDebug.GetData.Param param);

    /**
     * The flight controller's file store: open, read, write and close, told apart by their
     * operation byte (FCFile.OP_*).
     */
    @CommandID(50)
    @Module(1)
    FCCommand<FCFileOpen.Result> fileOpen(FCFileOpen.Param param);

    /**
     * Same number as fileOpen; the Param type and its operation byte say which file operation this
     * is.
     */
    @CommandID(50)
    @Module(1)
    FCCommand<FCFileRead.Result> fileRead(FCFileRead.Param param);

    @CommandID(50)
    @Module(1)
    FCCommand<FCFileWrite.Result> fileWrite(FCFileWrite.Param param);

    @CommandID(50)
    @Module(1)
    FCCommand<FCFileClose.Result> fileClose(FCFileClose.Param param);

    /**
     * The radar safe height of the route in cm; answered with FCRadarSafeHeight.Result.
     */
    @CommandID(51)
    @Module(1)
    FCCommand<FCRadarSafeHeight.Result> setRadarSafeHeight(FCRadarSafeHeight.Param param);
}
