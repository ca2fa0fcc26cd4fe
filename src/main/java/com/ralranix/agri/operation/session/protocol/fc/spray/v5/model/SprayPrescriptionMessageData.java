/*
 * Carries one slice of prescription message bytes. setBuffer copies every reply byte into data,
 * and getBuffer writes index and length as 16-bit values followed by the first length entries of
 * data.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayPrescriptionMessageData implements BufferDeserializable, BufferSerializable {

    public int[] data;
    public int index;
    public int length;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null || buffer.length < 1)
            return;

        BufferConverter bc = new BufferConverter(buffer);
        // Every byte of the buffer becomes one data entry; index and length are not read from the
        // reply.
        data = new int[buffer.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = bc.getU8();
        }
    }

    @Override
    public byte[] getBuffer() {
        // The buffer is sized from data.length, so length must not exceed data.length, and data
        // must be non-null whenever length is positive.
        BufferConverter bc = new BufferConverter(4 + ((data != null) ? data.length : 0));
        bc.putS16(index);
        bc.putS16(length);
        for (int i = 0; i < length; i++) {
            bc.putS8(data[i]);
        }
        return bc.buffer();

    }
}
