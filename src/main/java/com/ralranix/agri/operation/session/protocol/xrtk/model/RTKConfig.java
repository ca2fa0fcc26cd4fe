/*
 * Holds the RTK setting and converts it both ways with one 28-byte layout: two single bytes, a
 * 16-bit station id, then latitude, longitude and altitude as doubles. getBuffer and setBuffer use
 * the same field order, so a decoded setting can be sent back unchanged.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The RTK setting (command 4): position mode (3 = fixed base position given here), where
 * corrections are requested from (Req_type, 16 = cloud), the base station in use, and the base
 * position in degrees and millimetres.
 */
public class RTKConfig implements BufferSerializable, BufferDeserializable {
    /**
     * 1 + 1 + 2 bytes for the first three fields plus 3 × 8 for the doubles gives 28.
     */
    public static final int SIZE = 28;

    public int pos_mode;
    public int Req_type;
    public int remote_station_id;
    public double Latitude;
    public double Longitude;
    /**
     * Written and read as a double here, unlike the 32-bit integer altitude in the status reply.
     */
    public double Altitude;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(SIZE)
                .putU8(pos_mode)
                .putU8(Req_type)
                .putU16(remote_station_id)
                .putDouble(Latitude)
                .putDouble(Longitude)
                .putDouble(Altitude)
                .buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        pos_mode = c.getU8();
        Req_type = c.getU8();
        remote_station_id = c.getU16();
        Latitude = c.getDouble();
        Longitude = c.getDouble();
        Altitude = c.getDouble();
    }

    /**
     * pos_mode and remote_station_id have no getters and are reached through the public fields.
     */
    public int getReq_type() { return Req_type; }
    public double getLatitude() { return Latitude; }
    public double getLongitude() { return Longitude; }
    public double getAltitude() { return Altitude; }

    @Override
    public String toString() {
        return "RTKConfig{pos_mode=" + pos_mode + ", req_type=" + Req_type + ", remote_station_id=" + remote_station_id
                + ", lat=" + Latitude + ", lng=" + Longitude + ", alt=" + Altitude + '}';
    }
}
