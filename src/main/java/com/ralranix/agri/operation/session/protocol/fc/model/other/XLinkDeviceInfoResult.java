package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;

/**
 * The device information of the XLink radio, kept as the bytes the device sent.
 */
public class XLinkDeviceInfoResult implements BufferDeserializable {
    public byte[] data = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        data = buffer;
    }
}
