/*
 * Reads the flight controller's airframe config from a reply with setBuffer; getBuffer sends
 * nothing so the class can serve as the read command's argument, and the protected write lays the
 * same fields out again in the same order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The flight controller's airframe config: gains, type, safety and sensor positions. As the
 * argument of the read command it sends nothing.
 */
public class FCConfig2Data implements BufferSerializable, BufferDeserializable {
    public float RollGain;
    public float PitchGain;
    public float YawGain;
    public float HeightGain;
    public int AircraftType;
    public int SafetyType;
    public int SafetyHeight;
    public int ESCType;
    public int SafeVoltageL1;
    public int SafeVoltageL2;
    public int HasError;
    public int ProductType;
    public int BatterySeries;
    public int StickMode;
    public int IMUPositionX;
    public int IMUPositionY;
    public int IMUPositionZ;
    public int GPSPositionX;
    public int GPSPositionY;
    public int GPSPositionZ;

    /**
     * 16 bytes of float gains, 13 bytes of u8 and u16 fields, one pad byte and six s16 positions
     * (12 bytes) make 42.
     */
    static final int SIZE = 42;

    @Override
    public byte[] getBuffer() {
        return new byte[0];
    }

    /**
     * 4 float gains, type, safety type, safety height (u16), ESC type, error flag, two safe
     * voltages (u16), product type, battery series, stick mode, a pad byte, then six s16 positions.
     */
    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        RollGain = c.getFloat();
        PitchGain = c.getFloat();
        YawGain = c.getFloat();
        HeightGain = c.getFloat();
        AircraftType = c.getU8();
        SafetyType = c.getU8();
        SafetyHeight = c.getU16();
        ESCType = c.getU8();
        // HasError comes before the two voltages on the wire, unlike the order of the fields
        // above; write keeps the same order.
        HasError = c.getU8();
        SafeVoltageL1 = c.getU16();
        SafeVoltageL2 = c.getU16();
        ProductType = c.getU8();
        BatterySeries = c.getU8();
        StickMode = c.getU8();
        // The pad byte after offset 29 puts the six positions at offsets 30 to 41.
        c.skip(1);
        IMUPositionX = c.getS16();
        IMUPositionY = c.getS16();
        IMUPositionZ = c.getS16();
        GPSPositionX = c.getS16();
        GPSPositionY = c.getS16();
        GPSPositionZ = c.getS16();
    }

    protected byte[] write() {
        BufferConverter c = new BufferConverter(SIZE);
        c.putFloat(RollGain).putFloat(PitchGain).putFloat(YawGain).putFloat(HeightGain);
        c.putU8(AircraftType).putU8(SafetyType).putU16(SafetyHeight).putU8(ESCType).putU8(HasError);
        c.putU16(SafeVoltageL1).putU16(SafeVoltageL2);
        // skip(1) mirrors the skip in setBuffer, so what write gives parses back field for field;
        // a new field must go at the same place in both.
        c.putU8(ProductType).putU8(BatterySeries).putU8(StickMode).skip(1);
        c.putS16(IMUPositionX).putS16(IMUPositionY).putS16(IMUPositionZ);
        c.putS16(GPSPositionX).putS16(GPSPositionY).putS16(GPSPositionZ);
        return c.buffer();
    }
}
