package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Motor state of the power system (command 21): 4 state bytes, 8 speeds (u16), then 8 bytes each
 * of output voltage, output current, CPU temperature, MOS board temperature and status.
 */
public class PowerSystemStatusResult implements BufferDeserializable {
    public int motorMode;
    public int motorState;
    public int motorWorkState;
    public int motorStatusBit;
    public int[] speed = new int[8];
    public short[] version = new short[8];
    public short[] outputCurr = new short[8];
    public short[] cpuTemp = new short[8];
    public short[] mosBoardTemp = new short[8];
    public short[] status = new short[8];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        motorMode = c.getU8();
        motorState = c.getU8();
        motorWorkState = c.getU8();
        motorStatusBit = c.getU8();
        for (int i = 0; i < 8; i++) speed[i] = c.getU16();
        for (short[] values : new short[][]{version, outputCurr, cpuTemp, mosBoardTemp, status}) {
            for (int i = 0; i < 8; i++) values[i] = (short) c.getU8();
        }
    }
}
