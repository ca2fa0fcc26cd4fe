/*
 * Encodes a prescription message read request as two unsigned 16-bit values, index then length, in
 * a 4-byte buffer sized exactly for them.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class InputSprayMessagePrescription implements BufferSerializable {
    public int index;
    public int length;//数据长度


    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(4);
        bc.putU16(index);
        bc.putU16(length);
        return bc.buffer();
    }
}
