package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Mode 1, manual: the pump rate (ml/min) and atomizer speed level of each of the four channels.
 */
public class SprayMode1ControlData extends SprayControlData {
    public int[] PumpRate = new int[4];
    public short[] AtomizerSpeedLevel = new short[4];

    @Override
    public byte[] getBuffer() {
        BufferConverter c = new BufferConverter(16);
        for (int rate : PumpRate) c.putU16(rate);
        for (short level : AtomizerSpeedLevel) c.putU16(level);
        return c.buffer();
    }
}
