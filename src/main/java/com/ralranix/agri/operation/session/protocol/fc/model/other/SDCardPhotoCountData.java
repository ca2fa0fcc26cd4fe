package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * The query of the SD card photo count, sent as the bytes given.
 */
public class SDCardPhotoCountData implements BufferSerializable {
    public byte[] data;

    public SDCardPhotoCountData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBuffer() {
        return data == null ? new byte[0] : data;
    }
}
