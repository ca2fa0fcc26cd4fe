/*
 * Carries radio pairing bytes in both directions without parsing them.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * Radio pairing bytes; the drone answers with its own.
 */
public class RFPairingData implements BufferSerializable, BufferDeserializable {
    public byte[] data;

    public RFPairingData() {
        this(new byte[0]);
    }

    public RFPairingData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBuffer() {
        // A null array is sent as zero bytes; otherwise the held array itself is returned, not a
        // copy.
        return data == null ? new byte[0] : data;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // Replaces data with the answer's array, so the object then holds the drone's bytes.
        data = buffer;
    }
}
