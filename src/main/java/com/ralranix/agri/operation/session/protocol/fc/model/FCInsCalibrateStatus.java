/*
 * Sends the one-byte calibration status query and keeps the single state byte of the answer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The state of the IMU calibration; 3 and 4 are its final states.
 */
public class FCInsCalibrateStatus implements BufferSerializable, BufferDeserializable {
    public int result;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(1).putU8(2).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // An empty answer reads as 0, which is not one of the final states; the mask keeps values
        // in the range 0 to 255.
        result = buffer.length > 0 ? buffer[0] & 0xff : 0;
    }
}
