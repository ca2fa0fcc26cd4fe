/*
 * Queries output page 9 and decodes the echoed page number, then the vibration level.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Output page 9 of the flight controller (command 17): the vibration level.
 */
public class FCOutputData implements BufferSerializable, BufferDeserializable {
    /**
     * Holds the requested page until setBuffer replaces it with the first byte of the answer.
     */
    public int Flag = 9;
    public int Vibration;

    @Override
    public byte[] getBuffer() {
        return new byte[]{(byte) 9};
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Flag = c.getU8();
        Vibration = c.getU8();
    }
}
