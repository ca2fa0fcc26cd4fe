package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * The RTK config of the XLink radio, sent as the bytes given.
 */
public class SetXLinkRTKConfigData implements BufferSerializable {
    public byte[] data;

    public SetXLinkRTKConfigData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBuffer() {
        return data == null ? new byte[0] : data;
    }
}
