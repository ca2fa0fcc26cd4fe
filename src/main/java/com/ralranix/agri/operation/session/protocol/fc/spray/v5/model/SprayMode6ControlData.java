/*
 * Builds the calibration mode's 4-byte payload: the channel byte, one skipped byte, then the pump
 * speed as 16 bits.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Mode 6, calibration: one channel run at a given pump speed.
 */
public class SprayMode6ControlData extends SprayControlData {
    public short Channel;
    public int Rpm;

    public SprayMode6ControlData(short channel, int rpm) {
        this.Channel = channel;
        this.Rpm = rpm;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(4).putU8(Channel).skip(1).putU16(Rpm).buffer();
    }
}
