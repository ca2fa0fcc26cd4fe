/*
 * Queries output page 1 and decodes the echoed page number, then the terrain-follow mode.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Output page 1 of the flight controller (command 17): the terrain-follow mode.
 */
public class FCOutput1Data implements BufferSerializable, BufferDeserializable {
    /**
     * Holds the requested page until setBuffer replaces it with the page number that the answer
     * carries in its first byte.
     */
    public int Flag = 1;
    public int TFMode;

    @Override
    public byte[] getBuffer() {
        return new byte[]{(byte) 1};
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Flag = c.getU8();
        TFMode = c.getU8();
    }
}
