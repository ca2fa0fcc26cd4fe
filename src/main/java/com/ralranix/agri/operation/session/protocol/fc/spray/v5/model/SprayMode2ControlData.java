package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Mode 2, by area: dosage (ml per mu x 1000), span (cm) and droplet level.
 */
public class SprayMode2ControlData extends SprayControlData {
    public int Dosage;
    public int Span;
    public int Droplet;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(8).putU32(Dosage).putU16(Span).putU8(Droplet).buffer();
    }
}
