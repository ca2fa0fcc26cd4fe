package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The frames the drone pushes to the app by itself: how often (SlotTime, ms), how many entries
 * and the entries' bytes.
 */
public class DLSSubscribeTable implements BufferSerializable, BufferDeserializable {
    public int SlotTime;
    public int Length;
    public byte[] Table = new byte[0];

    @Override
    public byte[] getBuffer() {
        byte[] table = Table == null ? new byte[0] : Table;
        return new BufferConverter(4 + table.length).putU16(SlotTime).putU16(Length).putBytes(table).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        SlotTime = c.getU16();
        Length = c.getU16();
        Table = c.getBytes(c.remaining());
    }
}
