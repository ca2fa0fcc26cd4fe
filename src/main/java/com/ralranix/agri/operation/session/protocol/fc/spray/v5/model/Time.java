/*
 * Converts between a 6-byte calendar time and its fields: a 16-bit year, then month, day, hour and
 * minute bytes. Reading also derives timestamp from those fields. SetSprayCalibrationConfigData
 * uses sizeof to size a blank time.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * A calendar time as the spray system stores it; timestamp is the same moment in milliseconds
 * (local time zone).
 */
public class Time implements BufferSerializable, BufferDeserializable {
    public int Year;
    public int Month;
    public int Day;
    public int Hour;
    public int Minute;
    public long timestamp;

    public static int sizeof() {
        return 6;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(sizeof()).putU16(Year).putU8(Month).putU8(Day).putU8(Hour)
                .putU8(Minute).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Year = c.getU16();
        Month = c.getU8();
        Day = c.getU8();
        Hour = c.getU8();
        Minute = c.getU8();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        // Month goes to Calendar unchanged, and Calendar counts months from 0, so a stored 0 is
        // January.
        calendar.set(Year, Month, Day, Hour, Minute);
        // A zero year gives timestamp 0 instead of a date in year 0.
        timestamp = Year == 0 ? 0 : calendar.getTimeInMillis();
    }
}
