package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Changes a value on a range of waypoints of the running route; type 2 is the speed (0.1 m/s).
 */
public class SetRouteDynamicOptionData implements BufferSerializable {
    public int type;
    public int startIndex;
    public int endIndex;
    public int value;

    public SetRouteDynamicOptionData(int type, int startIndex, int endIndex, int value) {
        this.type = type;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.value = value;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(8).putU8(type).skip(1).putU16(startIndex).putU16(endIndex)
                .putU16(value).buffer();
    }
}
