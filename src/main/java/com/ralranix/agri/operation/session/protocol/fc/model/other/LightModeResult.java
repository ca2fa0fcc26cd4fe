package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;

/**
 * The light mode of the drone, kept as the bytes the device sent.
 */
public class LightModeResult implements BufferDeserializable {
    public byte[] data = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        data = buffer;
    }
}
