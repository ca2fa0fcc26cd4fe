/*
 * Serializes a power-system test request as one 16-bit motor flags value; the motorFlags setter
 * returns this so it can be chained after construction.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class DynamicalSystemTest implements BufferSerializable {

    private int motorFlags;

    public DynamicalSystemTest(int motors) {
        this.motorFlags = motors;
    }

    public DynamicalSystemTest motorFlags(int motors){
        this.motorFlags = motors;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(2);
        converter.putU16(motorFlags);
        return converter.buffer();
    }
}
