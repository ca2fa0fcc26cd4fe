/*
 * Sends the one-byte request that starts IMU calibration and keeps the single result byte of the
 * answer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Starts the IMU calibration; the answer's result 1 is a refusal.
 */
public class FCInsCalibrate implements BufferSerializable, BufferDeserializable {
    public int result;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(1).putU8(1).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // An empty answer leaves result at 0, and the mask gives the unsigned byte, 0 to 255.
        result = buffer.length > 0 ? buffer[0] & 0xff : 0;
    }
}
