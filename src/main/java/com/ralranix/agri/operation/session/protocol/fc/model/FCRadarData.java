/*
 * Decodes radar distances as unsigned 16-bit values; the request body is empty.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The four radar distances around the drone, in cm.
 */
public class FCRadarData implements BufferSerializable, BufferDeserializable {
    /**
     * Stays null until setBuffer runs.
     */
    public int[] distance;

    @Override
    public byte[] getBuffer() {
        return new byte[0];
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        // The count comes from the answer length at two bytes each, so 9 bytes give 4 distances
        // and the odd byte is ignored.
        int count = c.remaining() / 2;
        distance = new int[count];
        for (int i = 0; i < count; i++) distance[i] = c.getU16();
    }
}
