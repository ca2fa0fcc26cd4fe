package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The flow calibration of the four pumps: a factor each and the default factor.
 */
public class SprayCalibrationDataV2Result implements BufferDeserializable {
    public float[] Factor = new float[4];
    public float DefaultFactor;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        for (int i = 0; i < 4 && c.remaining() >= 4; i++) Factor[i] = c.getFloat();
        if (c.remaining() >= 4) DefaultFactor = c.getFloat();
    }
}
