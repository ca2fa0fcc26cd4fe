/*
 * Builds the command body that turns the flight controller's sensor emulation on or off. getBuffer
 * writes a 4-byte header made of the flag and three padding bytes. When a DataSet is present, its
 * 65 values follow as signed 32-bit numbers. Callers fill DataSet's public fields and pass it with
 * the flag; the class never decodes an answer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Switches the flight controller's own sensor emulation on (flag 1, with the emulated sensor
 * values) or off (flag 0, no values).
 */
public class SetEmulatorData implements BufferSerializable {
    /**
     * Sent as a single unsigned byte at offset 0.
     */
    public int flag;
    /**
     * May be null, and then only the 4-byte header is sent.
     */
    public DataSet dataSet;

    public SetEmulatorData(int flag, DataSet dataSet) {
        this.flag = flag;
        this.dataSet = dataSet;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Emulated sensor values, each sent as a signed 32-bit number in the order declared.
     */
    public static class DataSet {
        /**
         * Each field is one signed 32-bit slot; its position in getBuffer, not its name, decides
         * where it goes.
         */
        public int UseGPSState;
        public int Latency;
        public int VelocityLatency;
        public int GPSHeadFlag;
        public int RawNSV;
        public int GPSHeadAccuracy;
        public int PositioningAccuracy;
        public int VelocityAccuracy;
        public int Status;
        public int DiffAge;
        public int NSV;
        public int FixMode;
        public int XTemp;
        public int YTemp;
        public int ZTemp;
        public int ConrolHeadErr;
        public int UseFlowState;
        public int BaroCorrectState;
        public int HeadErrBadFlag;
        public int MagState;
        public int GyroTestState;
        public int AccelTestState;
        public int RTKHeightErr;
        public int RTKPositionErr;
        public int UseEstimateHeadingState;
        public int XGyro;
        public int YGyro;
        public int ZGyro;
        public int XAccel;
        public int YAccel;
        public int ZAccel;
        public int RollAngle;
        public int PitchAngle;
        public int YawAngle;
        public int RollRate;
        public int PitchRate;
        public int YawRate;
        public int XPosition;
        public int YPosition;
        public int ZPosition;
        public int XEerthAccel;
        public int YEerthAccel;
        public int ZEerthAccel;
        public int XV;
        public int YV;
        public int ZV;
        public int XINSV;
        public int YINSV;
        public int ZINSV;
        public int BaroV;
        public int BaroPosition;
        public int LoHome;
        public int LaHome;
        public int AlHome;
        public int ITOW;
        public int Week;
        public int Lo;
        public int La;
        public int Al;
        public int XGpsV;
        public int YGpsV;
        public int ZGpsV;
        public int GPSHead;
        public int Restart;
        public int Mode;

        /**
         * Reached through the outer getBuffer, which puts these values after the header.
         */
        byte[] getBuffer() {
            // 65 fields at 4 bytes each is 260 bytes. Adding or removing a field means changing
            // this count and the put list together, because the order of the putS32 calls is the
            // wire order.
            BufferConverter c = new BufferConverter(65 * 4);
            // The first value lands at offset 4 of the final command, right after the header.
            c.putS32(UseGPSState);
            c.putS32(Latency);
            c.putS32(VelocityLatency);
            c.putS32(GPSHeadFlag);
            c.putS32(RawNSV);
            c.putS32(GPSHeadAccuracy);
            c.putS32(PositioningAccuracy);
            c.putS32(VelocityAccuracy);
            c.putS32(Status);
            c.putS32(DiffAge);
            c.putS32(NSV);
            c.putS32(FixMode);
            c.putS32(XTemp);
            c.putS32(YTemp);
            c.putS32(ZTemp);
            c.putS32(ConrolHeadErr);
            c.putS32(UseFlowState);
            c.putS32(BaroCorrectState);
            c.putS32(HeadErrBadFlag);
            c.putS32(MagState);
            c.putS32(GyroTestState);
            c.putS32(AccelTestState);
            c.putS32(RTKHeightErr);
            c.putS32(RTKPositionErr);
            c.putS32(UseEstimateHeadingState);
            c.putS32(XGyro);
            c.putS32(YGyro);
            c.putS32(ZGyro);
            c.putS32(XAccel);
            c.putS32(YAccel);
            c.putS32(ZAccel);
            c.putS32(RollAngle);
            c.putS32(PitchAngle);
            c.putS32(YawAngle);
            c.putS32(RollRate);
            c.putS32(PitchRate);
            c.putS32(YawRate);
            c.putS32(XPosition);
            c.putS32(YPosition);
            c.putS32(ZPosition);
            c.putS32(XEerthAccel);
            c.putS32(YEerthAccel);
            c.putS32(ZEerthAccel);
            c.putS32(XV);
            c.putS32(YV);
            c.putS32(ZV);
            c.putS32(XINSV);
            c.putS32(YINSV);
            c.putS32(ZINSV);
            c.putS32(BaroV);
            c.putS32(BaroPosition);
            c.putS32(LoHome);
            c.putS32(LaHome);
            c.putS32(AlHome);
            c.putS32(ITOW);
            c.putS32(Week);
            c.putS32(Lo);
            c.putS32(La);
            c.putS32(Al);
            c.putS32(XGpsV);
            c.putS32(YGpsV);
            c.putS32(ZGpsV);
            c.putS32(GPSHead);
            c.putS32(Restart);
            // Mode is the 65th and last value, at offset 260 of the final command.
            c.putS32(Mode);
            return c.buffer();
        }
    }

    @Override
    public byte[] getBuffer() {
        // The flag is not checked against dataSet: values are appended whenever dataSet is
        // non-null, even with flag 0.
        byte[] data = dataSet == null ? new byte[0] : dataSet.getBuffer();
        // Flag 1 with values gives 4 + 260 = 264 bytes; flag 0 with no DataSet gives 4.
        return new BufferConverter(4 + data.length).putU8(flag).skip(3).putBytes(data).buffer();
    }
}
