package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Progress of a running pump-flow calibration: its status (negative = failed, the error code),
 * the pump counter and the flow measured so far.
 */
public class SprayCalibrationDataV2Result implements BufferDeserializable {
    public int Status;
    public long PumpCount;
    public long PumpFlow;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Status = c.getS8();
        if (c.remaining() >= 4) PumpCount = c.getU32();
        if (c.remaining() >= 4) PumpFlow = c.getU32();
    }
}
