/*
 * Manual-mode spreader command: motor rate and fan speed are packed as two unsigned 16-bit values
 * in a 4-byte buffer and decoded in the same order.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

public class SpreadMode1ControlData extends SpreadControlData {
    public int MotorRate;
    public int FanSpeed;

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);

        converter.putU16(MotorRate);
        converter.putU16(FanSpeed);

        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // Rejects a null buffer or one shorter than 4 bytes before reading.
        this.checkBuffer(buffer, 4);

        BufferConverter converter = new BufferConverter(buffer);

        MotorRate = converter.getU16();
        FanSpeed = converter.getU16();
    }
}
