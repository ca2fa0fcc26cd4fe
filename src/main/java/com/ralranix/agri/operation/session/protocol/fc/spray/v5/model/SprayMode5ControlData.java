package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Mode 5, inspection: one pump speed and atomizer speed level for all channels.
 */
public class SprayMode5ControlData extends SprayControlData {
    public int PumpSpeed;
    public int AtomizerSpeedLevel;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(4).putU16(PumpSpeed).putU16(AtomizerSpeedLevel).buffer();
    }
}
