package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * Pairing bytes for the drone's radio, sent as the bytes given.
 */
public class PairingData implements BufferSerializable {
    public byte[] data;

    public PairingData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBuffer() {
        return data == null ? new byte[0] : data;
    }
}
