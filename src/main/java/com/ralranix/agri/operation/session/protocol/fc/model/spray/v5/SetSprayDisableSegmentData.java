package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * One no-spray segment: the waypoint it starts after, the waypoint it heads for and its two ends
 * (sent in 1e-7 degrees).
 */
public class SetSprayDisableSegmentData implements BufferSerializable {
    public int index;
    public int targetIndex;
    public double latA;
    public double lngA;
    public double latB;
    public double lngB;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(20).putU16(index).putU16(targetIndex)
                .putS32((int) Math.round(lngA * 1e7)).putS32((int) Math.round(latA * 1e7))
                .putS32((int) Math.round(lngB * 1e7)).putS32((int) Math.round(latB * 1e7)).buffer();
    }
}
