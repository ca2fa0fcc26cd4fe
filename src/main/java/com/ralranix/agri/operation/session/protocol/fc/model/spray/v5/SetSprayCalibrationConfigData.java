/*
 * Packs a calibration factor and its time into one payload: a 4-byte float, followed by the Time
 * bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.Time;

/**
 * A new flow factor and the time it was calibrated.
 */
public class SetSprayCalibrationConfigData implements BufferSerializable {
    public float factor;
    public Time time;

    public SetSprayCalibrationConfigData(float factor, Time time) {
        this.factor = factor;
        this.time = time;
    }

    @Override
    public byte[] getBuffer() {
        // A null time is sent as Time.sizeof() zero bytes, so the payload stays 4 + 6 = 10 bytes
        // either way.
        byte[] t = time == null ? new byte[Time.sizeof()] : time.getBuffer();
        return new BufferConverter(4 + t.length).putFloat(factor).putBytes(t).buffer();
    }
}
