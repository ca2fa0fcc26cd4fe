package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * One waypoint of the route (command 11): index, position in 1e-7 degrees, height in 0.1 m,
 * speed in 0.1 m/s, then its type, heading mode and height mode.
 */
public class SetWayPointData implements BufferSerializable {
    public int index;
    public double longitude;
    public double latitude;
    public double height;
    public double speed;
    public int type;
    public int headType;
    public int heightType;

    @Override
    public byte[] getBuffer() {
        BufferConverter c = new BufferConverter(16);
        c.putU8(index);
        c.putS32((int) Math.round(longitude * 1E7));
        c.putS32((int) Math.round(latitude * 1E7));
        c.putS16((int) Math.round(height * 10));
        c.putU8((int) Math.round(speed * 10));
        c.putU8(type);
        c.putU8(headType);
        c.putU8(heightType);
        return c.buffer();
    }
}
