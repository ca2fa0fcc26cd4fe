/*
 * Decodes a system-information reply describing two units into two matching field sets, each read
 * in the same order: a 12-byte id, one unsigned byte each for type and location, an offset(2)
 * step, then unsigned 32-bit hardware and software versions. The second set is read straight after
 * the first from the same BufferConverter, so the two records must sit back to back in the buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.fogcannon.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class FogCannonSystemInfo implements BufferDeserializable {

    /**
     * Starts as a 3-byte array, but setBuffer replaces it with the 12 bytes read from the buffer;
     * id2 is handled the same way.
     */
    public byte[] id1 = new byte[3];
    public short Type1;
    public short Location1;
    /**
     * Held as a long so the full unsigned 32-bit range from getU32 fits without turning negative.
     */
    public long HardwareVersion1;
    public long SoftwareVersion1;

    public byte[] id2 = new byte[3];
    public short Type2;
    public short Location2;
    public long HardwareVersion2;
    public long SoftwareVersion2;


    @Override
    public void setBuffer(byte[] buffer) {

        BufferConverter bc = new BufferConverter(buffer);
        id1 = bc.getBytes(12);
        Type1 = (short) bc.getU8();
        Location1 = (short) bc.getU8();
        bc.offset(2);
        HardwareVersion1 = bc.getU32();
        SoftwareVersion1 = bc.getU32();


        id2 = bc.getBytes(12);
        Type2 = (short) bc.getU8();
        Location2 = (short) bc.getU8();
        bc.offset(2);
        HardwareVersion2 = bc.getU32();
        SoftwareVersion2 = bc.getU32();
    }



    @Override
    public String toString() {
        return "FogCannonSystemInfo{" +
                "id1=" + Arrays.toString(id1) +
                ", Type1=" + Type1 +
                ", Location1=" + Location1 +
                ", HardwareVersion1=" + HardwareVersion1 +
                ", SoftwareVersion1=" + SoftwareVersion1 +
                ", id2=" + Arrays.toString(id2) +
                ", Type2=" + Type2 +
                ", Location2=" + Location2 +
                ", HardwareVersion2=" + HardwareVersion2 +
                ", SoftwareVersion2=" + SoftwareVersion2 +
                '}';
    }
}
