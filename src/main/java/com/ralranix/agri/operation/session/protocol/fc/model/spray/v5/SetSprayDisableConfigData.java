package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The number of no-spray segments of the route that follow (command 64, module 10).
 */
public class SetSprayDisableConfigData implements BufferSerializable {
    public int count;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(4).putU16(count).buffer();
    }
}
