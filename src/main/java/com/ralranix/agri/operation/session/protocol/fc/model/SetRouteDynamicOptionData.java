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
    public int heightType;
    public int value;

    public SetRouteDynamicOptionData(int type, int startIndex, int endIndex, int value) {
        this.type = type;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.value = value;
    }

    /**
     * A height change (type 1): heightType (relative / absolute) goes in the byte after type.
     */
    public SetRouteDynamicOptionData(int type, int startIndex, int endIndex, int heightType, int value) {
        this(type, startIndex, endIndex, value);
        this.heightType = heightType;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(8).putU8(type).putU8(heightType).putU16(startIndex).putU16(endIndex)
                .putU16(value).buffer();
    }
}
