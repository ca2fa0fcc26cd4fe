package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;

/**
 * The state of the camera SD card, kept as the bytes the device sent.
 */
public class SDCardStateResult implements BufferDeserializable {
    public byte[] data = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        data = buffer;
    }
}
