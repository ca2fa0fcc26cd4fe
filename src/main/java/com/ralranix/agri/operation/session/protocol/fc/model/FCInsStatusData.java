/*
 * Requests the inertial navigation state with a one-byte query and decodes the answer in wire
 * order into raw integer fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The inertial navigation state: its status byte, then attitude (0.01 degree) and the
 * accelerometer and gyro temperatures (0.1 degree C).
 */
public class FCInsStatusData implements BufferSerializable, BufferDeserializable {
    public int Status;
    public int Roll;
    public int Pitch;
    public int Yaw;
    public int AccTemp;
    public int GyroTemp;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(1).putU8(3).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Status = c.getU8();
        // One byte after the status is skipped, so Roll starts at offset 2.
        c.skip(1);
        // Attitude is signed, so -1234 is -12.34 degrees.
        Roll = c.getS16();
        Pitch = c.getS16();
        Yaw = c.getS16();
        // A temperature of 253 is 25.3 degrees C.
        AccTemp = c.getS16();
        GyroTemp = c.getS16();
    }
}
