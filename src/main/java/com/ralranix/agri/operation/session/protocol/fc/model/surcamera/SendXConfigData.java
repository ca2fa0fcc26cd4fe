/*
 * Serializes flight, camera and user settings into one byte message. The add flag selects either
 * the 32-byte base layout or an 88-byte layout that also carries station, user name, serial number
 * and team fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SendXConfigData implements BufferSerializable {
    /**
     * The same constant sets the base buffer size. The fields written before the add block total
     * 32 bytes: 1+2+4+4+4+2+2+1+1+1+1+1+4+4.
     */
    public static final int SN_LEN = 32;
    public int version;
    public int uavType;
    /**
     * The version fields are longs but are written as 32-bit values.
     */
    public long appVersion;
    public long fcVersion;
    public long gpsVersion;
    public int height;
    public int speed;
    public int resolution;
    public int horizontalOverlap;
    public int verticalOverlap;
    public int collectType;
    public int model;
    public long product;
    public long userId;
    public int stationId;
    public byte[] userName = new byte[16];
    /**
     * The extended size assumes userName is 16 bytes and uavSN is 32 bytes; arrays of any other
     * length no longer fit the 56 bytes reserved for that block.
     */
    public byte[] uavSN = new byte[32];
    public long teamId;
    /**
     * When true, getBuffer appends stationId, userName, uavSN and teamId after the base fields;
     * the default is false.
     */
    public boolean add = false;

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(SN_LEN);
        if (add) {
            // The extra 56 bytes are 4 for stationId, 16 for userName, 32 for uavSN and 4 for
            // teamId, giving 88 bytes in all.
            converter = new BufferConverter(SN_LEN + 56);
        }
        converter.putU8(version);
        converter.putU16(uavType);
        converter.putU32(appVersion);
        converter.putU32(fcVersion);
        converter.putU32(gpsVersion);
        converter.putU16(height);
        converter.putU16(speed);
        converter.putU8(resolution);
        converter.putU8(horizontalOverlap);
        converter.putU8(verticalOverlap);
        converter.putU8(collectType);
        converter.putU8(model);
        converter.putU32(product);
        converter.putU32(userId);
        // The same flag guards both the allocation and these writes, which keeps the buffer size
        // equal to what is written.
        if (add) {
            converter.putU32(stationId);
            converter.putBytes(userName);
            converter.putBytes(uavSN);
            converter.putU32(teamId);
        }
        return converter.buffer();
    }

    @Override
    public String toString() {
        return "SendXConfigData{" +
                "version=" + version +
                ", uavType=" + uavType +
                ", appVersion=" + appVersion +
                ", fcVersion=" + fcVersion +
                ", gpsVersion=" + gpsVersion +
                ", height=" + height +
                ", speed=" + speed +
                ", resolution=" + resolution +
                ", horizontalOverlap=" + horizontalOverlap +
                ", verticalOverlap=" + verticalOverlap +
                ", collectType=" + collectType +
                ", model=" + model +
                ", product=" + product +
                ", userId=" + userId +
                ", stationId=" + stationId +
                ", userName=" + Arrays.toString(userName) +
                ", uavSN=" + Arrays.toString(uavSN) +
                ", teamId=" + teamId +
                ", add=" + add +
                '}';
    }
}
