package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * The pairing bytes of the RTK radio link, sent as they are.
 */
public class SetRTKLinkPairingData implements BufferSerializable {
    public byte[] data;

    public SetRTKLinkPairingData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBuffer() {
        return data == null ? new byte[0] : data;
    }
}
