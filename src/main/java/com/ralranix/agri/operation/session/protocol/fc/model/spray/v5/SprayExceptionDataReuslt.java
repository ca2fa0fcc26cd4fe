package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The spray exception the drone recorded (command 41, module 10): the route's 16 custom bytes,
 * pump and atomizer states, and where it happened (1e-7 degrees, cm).
 */
public class SprayExceptionDataReuslt implements BufferDeserializable {
    public byte[] CustomData = new byte[16];
    public byte[] PumpStatus = new byte[4];
    public byte[] AtomizerStatus = new byte[4];
    public short SystemStatus;
    public int WaypointIndex;
    public int Longitude;
    public int Latitude;
    public int Height;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        CustomData = c.getBytes(16);
        PumpStatus = c.getBytes(4);
        AtomizerStatus = c.getBytes(4);
        SystemStatus = (short) c.getU8();
        WaypointIndex = c.getU8();
        c.skip(2);
        Longitude = c.getS32();
        Latitude = c.getS32();
        Height = c.getS32();
    }
}
