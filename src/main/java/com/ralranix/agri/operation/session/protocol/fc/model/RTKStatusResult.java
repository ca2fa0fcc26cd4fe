package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The RTK state of the drone's GNSS module (command 23, module 3): the base station, its
 * position (1e-7 degrees, cm), the link qualities, GPS time and the correction sources; the
 * extended part (XLink module, collect type, station voltage, 3-in-1 network) follows when sent.
 */
public class RTKStatusResult implements BufferDeserializable {
    public int StationID;
    public int RTCM;
    public int Longitude;
    public int Latitude;
    public int Altitude;
    public int DiffAge;
    public int RF_RSSI;
    public int RF_Channel;
    public int Net_RSSI;
    public int RF_RTCM;
    public int NET_RTCM;
    public int Week;
    public long ITOW;
    public int NetRTKStatus;
    public int Device;
    public int RTKMask;
    public int XLink_Module;
    public int CollectType;
    public int StationVoltage;
    public int Net3in1Status;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        StationID = c.getU16();
        RTCM = c.getU16();
        Longitude = c.getS32();
        Latitude = c.getS32();
        Altitude = c.getS32();
        DiffAge = c.getU8();
        RF_RSSI = c.getU8();
        RF_Channel = c.getU8();
        Net_RSSI = c.getU8();
        RF_RTCM = c.getU8();
        NET_RTCM = c.getU8();
        Week = c.getU16();
        ITOW = c.getU32();
        NetRTKStatus = c.getU16();
        Device = c.getU8();
        RTKMask = c.getU8();
        if (c.remaining() >= 6) {
            XLink_Module = c.getU8();
            CollectType = c.getU8();
            StationVoltage = c.getU16();
            Net3in1Status = c.getU16();
        }
    }
}
