package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Mode 3, by route: dosage, droplet, span and a flag byte per waypoint (1 sprays on the way
 * to it).
 */
public class SprayMode3ControlData extends SprayControlData {
    public int Dosage;
    public int Droplet;
    public int Span;
    public short WaypointCount;
    public byte[] Waypoints = new byte[0];

    @Override
    public byte[] getBuffer() {
        byte[] points = Waypoints == null ? new byte[0] : Waypoints;
        return new BufferConverter(10 + points.length).putU32(Dosage).putU16(Span).putU8(Droplet)
                .skip(1).putU16(WaypointCount).putBytes(points).buffer();
    }
}
