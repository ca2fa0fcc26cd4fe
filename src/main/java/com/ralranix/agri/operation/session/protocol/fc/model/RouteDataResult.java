package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The route task on the drone (command 9): the 16 custom bytes of the route, start and end GPS
 * times, the current waypoint and the task status.
 */
public class RouteDataResult implements BufferDeserializable {
    public byte[] custom = new byte[16];
    public long startTimeITow;
    public int startTimeWeek;
    public long endTimeITow;
    public int endTimeWeek;
    public int currentPoint;
    public int status;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        custom = c.getBytes(16);
        startTimeITow = c.getU32();
        startTimeWeek = c.getU16();
        c.skip(2);
        endTimeITow = c.getU32();
        endTimeWeek = c.getU16();
        c.skip(2);
        c.skip(6);
        currentPoint = c.getU8();
        status = c.getU8();
    }
}
