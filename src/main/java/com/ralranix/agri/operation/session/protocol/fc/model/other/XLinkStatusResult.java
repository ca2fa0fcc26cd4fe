package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The XLink radio's state: the signal strength of its data link first.
 */
public class XLinkStatusResult implements BufferDeserializable {
    public short XfdtRssiValue;
    public byte[] data = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        data = buffer;
        XfdtRssiValue = buffer.length >= 2 ? (short) new BufferConverter(buffer).getS16() : 0;
    }
}
