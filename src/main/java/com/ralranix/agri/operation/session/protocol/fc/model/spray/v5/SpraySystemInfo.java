/*
 * Decodes the spray system's identity reply: a three-byte id, a type byte, then the hardware and
 * software versions as unsigned 32-bit values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SpraySystemInfo implements BufferDeserializable {
    /**
     * setBuffer replaces this array with the one returned by getBytes, so the initial array holds
     * only until the first decode.
     */
    public byte[] id = new byte[3];
    public short Type;
    /**
     * A long holds the unsigned 32-bit value, so versions above Integer.MAX_VALUE stay positive.
     */
    public long HardwareVersion;
    public long SoftwareVersion;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        id = converter.getBytes(3);
        Type = (short) converter.getU8();
        converter.offset(3);
        HardwareVersion = converter.getU32();
        SoftwareVersion = converter.getU32();
    }

    @Override
    public String toString() {
        return "SpraySystemInfo{" +
                "id=" + Arrays.toString(id) +
                ", Type=" + Type +
                ", HardwareVersion=" + HardwareVersion +
                ", SoftwareVersion=" + SoftwareVersion +
                '}';
    }
}
