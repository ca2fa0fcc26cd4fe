/*
 * Decodes the optical flow and sonar report in a fixed order from the start of the buffer, with
 * each value going into its own public field.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The optical flow and sonar sensor: its flag, LED state, quality, motion, shutter and frame
 * rate, sonar readings and firmware version.
 */
public class OpticalFlowResult implements BufferDeserializable {
    public int flag;
    public int led_state;
    public int squal;
    public int delt_x;
    public int delt_y;
    public int shutter_time_us;
    public int frame_rate_hz;
    public int sonar_num;
    public int sonar_power;
    public int sonar_mean;
    public int sonar_energy;
    public int ver1;
    public int ver2;
    public int ver3;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        flag = c.getU8();
        led_state = c.getU8();
        squal = c.getU8();
        // Skips one pad byte so the 16-bit values start at offset 4. The whole layout is 4 + 4 +
        // 12 + 3 = 23 bytes.
        c.skip(1);
        // The motion deltas are signed, so movement can be negative; every other field is
        // unsigned.
        delt_x = c.getS16();
        delt_y = c.getS16();
        shutter_time_us = c.getU16();
        frame_rate_hz = c.getU16();
        sonar_num = c.getU16();
        sonar_power = c.getU16();
        sonar_mean = c.getU16();
        sonar_energy = c.getU16();
        ver1 = c.getU8();
        ver2 = c.getU8();
        ver3 = c.getU8();
    }
}
