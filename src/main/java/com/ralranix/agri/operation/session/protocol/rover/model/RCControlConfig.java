package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Remote driving of the rover: eight stick channels in microseconds (1500 is neutral).
 */
public class RCControlConfig implements BufferSerializable {
    public int[] channels = {1500, 1500, 1500, 1500, 1500, 1500, 1500, 1500};

    @Override
    public byte[] getBuffer() {
        BufferConverter c = new BufferConverter(16);
        for (int i = 0; i < 8; i++) c.putU16(channels[i]);
        return c.buffer();
    }
}
