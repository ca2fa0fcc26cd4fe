/*
 * Calibration-mode spreader command carrying one calibration time, which must be given to the
 * constructor since there is no no-argument constructor.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

public class SpreadMode6ControlData extends SpreadControlData {

    public int CalibrationTime;

    public SpreadMode6ControlData(int calibrationTime) {
        this.CalibrationTime = calibrationTime;
    }

    public byte[] getBuffer() {
        // The payload is 4 bytes but only the first byte is written; setBuffer likewise reads just
        // that byte after its 4-byte check.
        BufferConverter converter = new BufferConverter(1 * 4);

        converter.putU8(CalibrationTime);

        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        this.checkBuffer(buffer, 4);

        BufferConverter converter = new BufferConverter(buffer);

        CalibrationTime = converter.getU8();
    }
}
