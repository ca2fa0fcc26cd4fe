package com.ralranix.agri.operation.session.protocol.fc.model;


/**
 * Writes the whole airframe config back, in the layout FCConfig2Data reads.
 */
public class SetFCConfig2Data extends FCConfig2Data {

    /**
     * Gains of 1, no error, default safety and positions at the centre; the type fields stay.
     */
    public SetFCConfig2Data toDefault() {
        RollGain = 1f;
        PitchGain = 1f;
        YawGain = 1f;
        HeightGain = 1f;
        SafetyType = 0;
        SafetyHeight = 0;
        HasError = 0;
        IMUPositionX = 0;
        IMUPositionY = 0;
        IMUPositionZ = 0;
        GPSPositionX = 0;
        GPSPositionY = 0;
        GPSPositionZ = 0;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        return write();
    }
}
