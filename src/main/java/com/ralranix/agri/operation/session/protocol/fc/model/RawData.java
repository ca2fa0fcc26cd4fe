/*
 * Carries command or reply bytes unchanged.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * Command data or a reply taken as plain bytes.
 */
public class RawData implements BufferSerializable, BufferDeserializable {
    public byte[] data;

    public RawData() {
        // Defaults to an empty array so that getBuffer has bytes to return before any data is set.
        this(new byte[0]);
    }

    public RawData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBuffer() {
        // Returns the held array itself, so any later change to that array is seen by this object.
        return data;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        data = buffer;
    }
}
