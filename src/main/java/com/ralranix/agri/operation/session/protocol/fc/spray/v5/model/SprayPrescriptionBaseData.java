/*
 * Holds the header of a spray prescription grid and converts it both ways using one fixed layout:
 * 16 custom bytes, then longitude and latitude as signed 32-bit integers in units of 1e-7 degree,
 * then four unsigned 16-bit fields for columns, rows, resolution and count. getBuffer and
 * setBuffer handle the fields in the same order, so a decoded object can be sent back unchanged
 * apart from float rounding.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SprayPrescriptionBaseData implements BufferDeserializable, BufferSerializable {

    public int[] customDatas;//用户自定义数据, Array16(u8)    16
    public float lng;//经度, s32    4 1e7
    public float lat;//纬度, s32    4 1e7
    public int cloumns;//列数, u16    2
    public int rows;//行数, u16    2
    public int resolution;//分辨率, u16    2
    public int count;//u16    2

    @Override
    public byte[] getBuffer() {
        // 16 + 4 + 4 + 2 + 2 + 2 + 2 gives a 32-byte buffer.
        BufferConverter bc = new BufferConverter(16 + 4 + 4 + 2 + 2 + 2 + 2);
        for (int i = 0; i < 16; i++) {
            // customDatas must have at least 16 entries; a null or shorter array throws before the
            // buffer is returned.
            bc.putU8(customDatas[i]);
        }


        // Scales degrees to 1e-7 units and truncates toward zero; for example, 116.5 becomes
        // 1165000000, and even 180 degrees stays within the s32 range.
        bc.putS32((int) (lng * 1e7));

        bc.putS32((int) (lat * 1e7));
        bc.putU16(cloumns);
        bc.putU16(rows);
        bc.putU16(resolution);
        bc.putU16(count);
        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // A null buffer or one under 30 bytes leaves every field as it was.
        if (buffer == null || buffer.length < 30)
            return;

        BufferConverter bc = new BufferConverter(buffer);
        customDatas = new int[16];
        for (int i = 0; i < 16; i++) {
            customDatas[i] = bc.getU8();
        }
        // Converts the s32 from units of 1e-7 degrees to degrees.
        lng = (float) (bc.getS32() / 1e7);
        lat = (float) (bc.getS32() / 1e7);
        cloumns = bc.getU16();
        rows = bc.getU16();
        resolution = bc.getU16();
        count = bc.getU16();
    }

    @Override
    public String toString() {
        return "SprayPrescriptionBaseData{" +
                "customDatas=" + Arrays.toString(customDatas) +
                ", lng=" + lng +
                ", lat=" + lat +
                ", cloumns=" + cloumns +
                ", rows=" + rows +
                ", resolution=" + resolution +
                ", count=" + count +
                '}';
    }
}
