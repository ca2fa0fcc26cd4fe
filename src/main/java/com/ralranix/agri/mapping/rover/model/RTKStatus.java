package com.ralranix.agri.mapping.rover.model;

import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.NetworkCardInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig;
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig;

/**
 * What the rover last reported (RoverDataLooper copies each read into it), with a connection
 * score that rises by 5 on each answered read and falls by 5 on each failed one.
 */
public class RTKStatus {
    private int deviceConnectStatus = 0;
    private final DeviceStatus deviceStatus = new DeviceStatus();
    private final RTKConfig rtkConfig = new RTKConfig();
    private final StationConfig stationConfig = new StationConfig();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final NetworkCardInfo networkCardInfo = new NetworkCardInfo();
    private final RemoteStationInfo remoteStationInfo = new RemoteStationInfo();

    public int getDeviceConnectStatus() {
        return deviceConnectStatus;
    }

    public void setDeviceConnectStatus(int deviceConnectStatus) {
        this.deviceConnectStatus = deviceConnectStatus;
    }

    /**
     * The rover answers: its connection score is above 0.
     */
    public boolean isOnline() {
        return deviceConnectStatus > 0;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public RTKConfig getRtkConfig() {
        return rtkConfig;
    }

    public StationConfig getStationConfig() {
        return stationConfig;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public NetworkCardInfo getNetworkCardInfo() {
        return networkCardInfo;
    }

    public RemoteStationInfo getRemoteStationInfo() {
        return remoteStationInfo;
    }

    /**
     * The rover's status, with whether it sleeps (firmware 1.0.74 and later).
     */
    public static class DeviceStatus extends com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus {
        private boolean rtkDormancy = false;

        public boolean getRtkDormancy() {
            return rtkDormancy;
        }

        public void setRtkDormancy(boolean rtkDormancy) {
            this.rtkDormancy = rtkDormancy;
        }

        /**
         * The name of a fix mode: 0 none, 1 single, 2 float, 3 fixed, 4 base station.
         */
        public static String fixModeToString(int fixMode) {
            switch (fixMode) {
                case 0:
                    return "NONE";
                case 1:
                    return "SINGLE";
                case 2:
                    return "FLOAT";
                case 3:
                    return "FIX";
                case 4:
                    return "BASE";
                default:
                    return String.valueOf(fixMode);
            }
        }
    }

    public static class RemoteStationInfo extends com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo {
    }
}
