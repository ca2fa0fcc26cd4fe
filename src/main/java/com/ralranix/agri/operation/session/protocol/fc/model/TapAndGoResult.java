package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The tap-and-go target the flight controller flies to: its index and position (sent in 1e-7 degrees, held in degrees).
 */
public class TapAndGoResult implements BufferDeserializable {
    public int Index;
    public double Longitude;
    public double Latitude;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Index = c.getU16();
        c.skip(2);
        Longitude = c.getS32() * 1e-7;
        Latitude = c.getS32() * 1e-7;
    }
}
