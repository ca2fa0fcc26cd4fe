package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;

/**
 * The state of the XLink 5-in-1 module, kept as the bytes the device sent.
 */
public class XLink5in1StatusResult implements BufferDeserializable {
    public byte[] data = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        data = buffer;
    }
}
