package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The rover's home point (command 28): flag, terrain mode, head mode, then the position in 1e-7
 * degrees and heights in 0.1 m.
 */
public class SetRoverHomeConfigData implements BufferSerializable {
    public int flag;
    public int tfMode;
    public int headMode;
    public int longitude;
    public int latitude;
    public int height;
    public int tfHeight;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(16).putU8(flag).putU8(tfMode).putU8(headMode).skip(1)
                .putS32(longitude).putS32(latitude).putS16(height).putS16(tfHeight).buffer();
    }
}
