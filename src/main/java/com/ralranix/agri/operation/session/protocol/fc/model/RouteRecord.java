package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The flight controller's record of its route (command 42): version, state, route id, start and
 * end time, flight time, power-on counts and the 32 bytes the app stored with the route.
 */
public class RouteRecord implements BufferSerializable, BufferDeserializable {
    public int Version;
    public int State;
    public long RouteID;
    public long StartTime;
    public long EndTime;
    public long FlightTime;
    public long PowerOnCount;
    public int PowerOnFlightCount;
    public byte[] Custom = new byte[0];

    @Override
    public byte[] getBuffer() {
        return new byte[0];
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Version = c.getU8();
        State = c.getS8();
        c.skip(2);
        RouteID = c.getU32();
        StartTime = c.getU32();
        EndTime = c.getU32();
        FlightTime = c.getU32();
        PowerOnCount = c.getU8();
        PowerOnFlightCount = c.getU8();
        c.skip(2);
        Custom = c.getBytes(Math.min(32, c.remaining()));
    }
}
