/*
 * Declares the commands understood by the XRTK device, each bound by CommandID to a command whose
 * reply type is the XRTKCommand parameter. Several IDs are shared by a getter and a setter: 4 for
 * RTK config, 3 for station config and 7 for remote station info. Each pair differs only in
 * whether a model is passed and in the reply type.
 */
package com.ralranix.agri.operation.session.protocol.xrtk;

import com.ralranix.agri.operation.session.protocol.xrtk.model.APN;
import com.ralranix.agri.operation.session.protocol.xrtk.model.Cors;
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus;
import com.ralranix.agri.operation.session.protocol.xrtk.model.FirmwareInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.LoginCorsStatus;
import com.ralranix.agri.operation.session.protocol.xrtk.model.NetworkCardInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig;
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationV3;
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig;
import com.ralranix.agri.operation.session.protocol.xrtk.model.Token;
import com.ralranix.agri.operation.session.protocol.xrtk.model.UpdateNotification;
import com.ralranix.agri.operation.session.protocol.xrtk.model.UpdatePackage;
import com.ralranix.agri.operation.session.protocol.xrtk.model.XRTKDormancy;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.session.XRTKCommand;

public interface XRTKProtocol {
    @CommandID(5)
    XRTKCommand<Boolean> sendRTCMFrame(byte[] buffer);

    /**
     * @return 设备的基本信息
     */
    @CommandID(1)
    XRTKCommand<DeviceInfo> getDeviceInfo();

    @CommandID(2)
    XRTKCommand<DeviceStatus> getDeviceStatus();

    @CommandID(4)
    XRTKCommand<RTKConfig> getRTKConfig();

    @CommandID(4)
    XRTKCommand<Boolean> setRTKConfig(RTKConfig config);

    @CommandID(3)
    XRTKCommand<Boolean> setStationConfig(StationConfig config);

    @CommandID(3)
    XRTKCommand<StationConfig> getStationConfig();

    @CommandID(15)
    XRTKCommand<NetworkCardInfo> getNetworkCardInfo();

    /**
     * Searches by channel number and returns a RemoteStationV3 result, not the RemoteStationInfo
     * model used by the two commands with ID 7.
     */
    @CommandID(6)
    XRTKCommand<RemoteStationV3> searchStationByChannel(int channel);

    @CommandID(7)
    XRTKCommand<Boolean> setRemoteStationInfo(RemoteStationInfo info);

    @CommandID(7)
    XRTKCommand<RemoteStationInfo> getRemoteStationInfo();

    /**
     * IDs 225 and 226 take no payload and return only a Boolean.
     */
    @CommandID(225)
    XRTKCommand<Boolean> factoryReset();

    @CommandID(226)
    XRTKCommand<Boolean> apply();

    /**
     * The firmware update group uses IDs 240 to 242; update is the only one that returns a model,
     * of the same UpdatePackage type it sends.
     */
    @CommandID(240)
    XRTKCommand<Boolean> sendUpdateNotification(UpdateNotification notification);

    @CommandID(242)
    XRTKCommand<UpdatePackage> update(UpdatePackage updatePackage);

    @CommandID(241)
    XRTKCommand<Boolean> sendFirmwareInfo(FirmwareInfo firmwareInfo);

    @CommandID(8)
    XRTKCommand<LoginCorsStatus> loginCors(Cors cors);

    /**
     * Raw key bytes go out and a Token model comes back.
     */
    @CommandID(9)
    XRTKCommand<Token> getToken(byte[] keyData);

    @CommandID(13)
    XRTKCommand<Boolean> setAPN(APN apn);

    /**
     * 0x15 is 21, distinct from getNetworkCardInfo's decimal 15.
     */
    @CommandID(0x15)
    XRTKCommand<XRTKDormancy> getRTKDormancy();
}
