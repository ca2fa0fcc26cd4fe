package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * A new route (command 8): its 16 custom bytes, the waypoint count, the route mode (128 follows
 * the terrain file with the given id).
 */
public class SetRouteConfigData implements BufferSerializable {
    public byte[] custom = new byte[16];
    public int waypointNumber;
    public int routeMode;
    public long id;

    @Override
    public byte[] getBuffer() {
        BufferConverter c = new BufferConverter(24);
        byte[] field = new byte[16];
        System.arraycopy(custom, 0, field, 0, Math.min(custom.length, 16));
        c.putBytes(field);
        c.putU8(waypointNumber);
        c.putU8(routeMode);
        c.skip(2);
        c.putU32(id);
        return c.buffer();
    }
}
