/*
 * Carries one base station's record and converts it both ways in the same field order: id,
 * satellite count, SIM state and signal, CoolectType, voltage, then three position doubles. Only
 * the signal level is signed. The getters cover the count, CoolectType, voltage and position; the
 * rest are read through the public fields.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The base station whose corrections the rover uses (command 7): read from the rover, or written
 * to it from the cloud's station record. Altitude is millimetres, voltage millivolts.
 */
public class RemoteStationInfo implements BufferSerializable, BufferDeserializable {
    public static final int SIZE = 36;

    public int station_id;
    public int SatelliteNumber;
    public int SIM_State;
    public int SIM_Rssi;
    public int CoolectType;
    /**
     * A double in memory but a 16-bit unsigned integer on the wire, so any fraction is lost on the
     * way out.
     */
    public double Voltage;
    public double Latitude;
    public double Longitude;
    public double Altitude;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(SIZE)
                .putU16(station_id)
                .putU8(SatelliteNumber)
                .putU8(SIM_State)
                .putS8(SIM_Rssi)
                .putU8(CoolectType)
                .putU16((int) Math.round(Voltage))
                .putDouble(Latitude)
                .putDouble(Longitude)
                .putDouble(Altitude)
                .buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        station_id = c.getU16();
        SatelliteNumber = c.getU8();
        SIM_State = c.getU8();
        SIM_Rssi = c.getS8();
        CoolectType = c.getU8();
        // The whole number read here is stored exactly, so a value written and read back returns
        // as its rounded form, never with the original fraction.
        Voltage = c.getU16();
        Latitude = c.getDouble();
        Longitude = c.getDouble();
        Altitude = c.getDouble();
    }

    public int getCoolectType() { return CoolectType; }
    public int getSatelliteNumber() { return SatelliteNumber; }
    public double getVoltage() { return Voltage; }
    public double getLatitude() { return Latitude; }
    public double getLongitude() { return Longitude; }
    public double getAltitude() { return Altitude; }

    @Override
    public String toString() {
        return "RemoteStationInfo{station_id=" + station_id + ", lat=" + Latitude + ", lng=" + Longitude + ", alt=" + Altitude
                + ", coolectType=" + CoolectType + '}';
    }
}
