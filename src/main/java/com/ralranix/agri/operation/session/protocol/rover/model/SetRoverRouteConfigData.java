package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Announces a route to the rover (command 8): its 16-byte id, the number of waypoints that
 * follow, the speed (0.1 m/s), what to do at the end and the heading mode.
 */
public class SetRoverRouteConfigData implements BufferSerializable {
    public byte[] guid = new byte[16];
    public int waypointNumber;
    public int speed;
    public int finishedAction;
    public int headingMode;

    @Override
    public byte[] getBuffer() {
        byte[] id = new byte[16];
        if (guid != null) System.arraycopy(guid, 0, id, 0, Math.min(16, guid.length));
        return new BufferConverter(20).putBytes(id).putU8(waypointNumber).putU8(speed)
                .putU8(finishedAction).putU8(headingMode).buffer();
    }
}
