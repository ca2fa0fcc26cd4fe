/*
 * Decodes the device's 100-byte status reply into public fields, read in wire order by one
 * BufferConverter in setBuffer; the getters and toString only read those fields back. Each
 * setBuffer call overwrites every field, so one instance holds the latest frame. Current,
 * temperature and the two signal levels use signed readers, the rest unsigned ones, and 32-bit
 * unsigned values go into long so they never turn negative.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The XRTK device's status (command 2): battery, GNSS fix and position, correction sources and
 * link states. Latitude and longitude are degrees, altitude millimetres, voltages millivolts,
 * current milliamperes, temperature tenths of a degree.
 */
public class DeviceStatus implements BufferDeserializable {
    /**
     * Sum of the widths read in setBuffer, counting the one skipped byte: 34 bytes up to the end
     * of the twelve cell voltages, 100 after StatusCode.
     */
    public static final int SIZE = 100;

    public int Module_Init_State;
    public int Bat_Type;
    public int Status;
    public int Voltage;
    public int Current;
    public int Temp;
    public int[] Vol = new int[12];
    public int Fix_mode;
    public int SatelliteNumber;
    public double Longitude;
    public double Latitude;
    public double Altitude;
    public float PosAccuracy;
    public float HgtAccuracy;
    public float Undulation;
    public long ITOW;
    public int Week;
    public int Diff_Age;
    public int Source;
    public int Src_Station_id;
    public int SIM_State;
    public int SIM_Rssi;
    public int NRF_Rssi;
    public int MCU_State;
    public int NRF_RTCM_State;
    public int SIM_RTCM_State;
    public int BT_RTCM_State;
    public int OEM6_RTCM_State;
    public int CoolectType;
    public int Progress;
    public int WorkMode;
    public long Start_ITOW;
    public int Start_Week;
    public int Start_Voltage;
    public int StatusCode;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Module_Init_State = c.getU8();
        Bat_Type = c.getU8();
        Status = c.getU16();
        Voltage = c.getU16();
        Current = c.getS16();
        Temp = c.getS16();
        // A new array each time, so an array already handed out by getVol keeps the earlier
        // frame's values instead of changing under its holder.
        Vol = new int[12];
        for (int i = 0; i < Vol.length; i++) Vol[i] = c.getU16();
        Fix_mode = c.getU8();
        SatelliteNumber = c.getU8();
        Longitude = c.getDouble();
        Latitude = c.getDouble();
        // Read as a signed 32-bit integer and widened to double without scaling, so a raw 123456
        // gives 123456.0 millimetres and the value never has a fraction.
        Altitude = c.getS32();
        PosAccuracy = c.getFloat();
        HgtAccuracy = c.getFloat();
        Undulation = c.getFloat();
        // Unsigned 32 bits held in a long: a raw 0xFFFFFFFF reads as 4294967295, not -1.
        ITOW = c.getU32();
        Week = c.getU16();
        Diff_Age = c.getU8();
        Source = c.getU8();
        Src_Station_id = c.getU16();
        SIM_State = c.getU8();
        SIM_Rssi = c.getS8();
        NRF_Rssi = c.getS8();
        MCU_State = c.getU8();
        NRF_RTCM_State = c.getU8();
        SIM_RTCM_State = c.getU8();
        BT_RTCM_State = c.getU8();
        OEM6_RTCM_State = c.getU8();
        CoolectType = c.getU8();
        Progress = c.getU8();
        WorkMode = c.getU8();
        // One byte after WorkMode is passed over unread; without it Start_ITOW and every later
        // field would be read one byte early.
        c.skip(1);
        Start_ITOW = c.getU32();
        Start_Week = c.getU16();
        Start_Voltage = c.getU16();
        StatusCode = c.getU16();
    }

    public int getModule_Init_State() { return Module_Init_State; }
    public int getBat_Type() { return Bat_Type; }
    public int getStatus() { return Status; }
    public int getVoltage() { return Voltage; }
    public int getCurrent() { return Current; }
    public int getTemp() { return Temp; }
    /**
     * Returns the live array, not a copy, so writing into it changes this object's state.
     */
    public int[] getVol() { return Vol; }
    public int getFix_mode() { return Fix_mode; }
    public int getSatelliteNumber() { return SatelliteNumber; }
    public double getLongitude() { return Longitude; }
    public double getLatitude() { return Latitude; }
    public double getAltitude() { return Altitude; }
    public float getPosAccuracy() { return PosAccuracy; }
    public float getHgtAccuracy() { return HgtAccuracy; }
    public int getDiff_Age() { return Diff_Age; }
    public int getSrc_Station_id() { return Src_Station_id; }
    public int getCoolectType() { return CoolectType; }
    public int getWorkMode() { return WorkMode; }
    public int getStatusCode() { return StatusCode; }

    @Override
    public String toString() {
        // Prints only a subset of the fields; the cell voltages, RTCM states and start values are
        // left out.
        return "DeviceStatus{fix_mode=" + Fix_mode + ", satellites=" + SatelliteNumber + ", lat=" + Latitude
                + ", lng=" + Longitude + ", alt=" + Altitude + ", voltage=" + Voltage + ", diffAge=" + Diff_Age
                + ", station=" + Src_Station_id + ", statusCode=" + StatusCode + '}';
    }
}
