package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Whether the device sleeps (command 0x15): result 1 when it does.
 */
public class XRTKDormancy implements BufferDeserializable {
    public int result;

    @Override
    public void setBuffer(byte[] buffer) {
        result = new BufferConverter(buffer).getU8();
    }

    public int getResult() { return result; }
}
