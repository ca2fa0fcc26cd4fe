/*
 * Decodes one flight-controller telemetry answer into public fields that callers read directly.
 * setBuffer walks the buffer once through a BufferConverter, and each getter takes the next field,
 * so the order of these calls is the wire layout and must not be rearranged. Values stay in their
 * raw wire units, and callers do any scaling. toString prints a few of them for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Flight-controller telemetry (command 4): 48 bytes. Coordinates in 1e-7 degrees, heights and
 * speeds in centimetres, heading in 0.1 degree.
 */
public class FCDataResult implements BufferDeserializable {
    public long FlightTime;
    public int RCType;
    public int RCRSSI;
    public int FlightMode;
    public int FlightStatus;
    public int DiffAge;
    public int HeadingAccuracy;
    public long SensorState;
    public int StationID;
    public int SatelliteNumber;
    public double SatelliteAccuracy;
    public int HomeLongitude;
    public int HomeLatitude;
    public int Longitude;
    public int Latitude;
    public int Height;
    public int Heading;
    public int GroundSpeed;
    public int DownSpeed;
    public int Voltage;
    public int AbsoluteHeight;
    public int FixMode;
    public int SonarEnabled;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        // An unsigned 32-bit value goes into a long because it can exceed the int range, up to
        // 4294967295.
        FlightTime = c.getU32();
        RCType = c.getU8();
        RCRSSI = c.getS8();
        FlightMode = c.getU8();
        FlightStatus = c.getS8();
        DiffAge = c.getU8();
        HeadingAccuracy = c.getU8();
        SensorState = c.getS16();
        StationID = c.getU16();
        SatelliteNumber = c.getU8();
        SatelliteAccuracy = c.getU8();
        // Coordinates are signed, so west and south come out negative; for example, 1214737400 is
        // 121.47374 degrees.
        HomeLongitude = c.getS32();
        HomeLatitude = c.getS32();
        Longitude = c.getS32();
        Latitude = c.getS32();
        Height = c.getS32();
        // A heading of 2705 means 270.5 degrees.
        Heading = c.getS16();
        GroundSpeed = c.getS16();
        DownSpeed = c.getS16();
        Voltage = c.getU16();
        AbsoluteHeight = c.getU16();
        FixMode = c.getU8();
        SonarEnabled = c.getU8();
    }

    @Override
    public String toString() {
        return "FCDataResult(lat=" + Latitude + ", lng=" + Longitude + ", height=" + Height
                + ", absoluteHeight=" + AbsoluteHeight + ", flightStatus=" + FlightStatus
                + ", flightMode=" + FlightMode + ")";
    }
}
