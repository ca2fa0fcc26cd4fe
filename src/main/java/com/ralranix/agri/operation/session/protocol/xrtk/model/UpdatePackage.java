package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * One piece of firmware (command 242): its offset in the file and its bytes. The device answers
 * with the offset it has taken and a status (1 taken).
 */
public class UpdatePackage implements BufferSerializable, BufferDeserializable {
    public long offset;
    public byte[] data = new byte[0];
    public int status;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(4 + data.length).putU32(offset).putBytes(data).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        offset = c.getU32();
        status = c.remaining() > 0 ? c.getU8() : 0;
    }
}
