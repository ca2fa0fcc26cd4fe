/*
 * Decodes the spray inspection reply into a status byte, four pump currents, four atomizer
 * currents and two signed 32-bit flow values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SprayInspectionDataResult implements BufferDeserializable {
    public short Status;
    public int[] PumpCurrent = new int[4];
    public int[] AtomizerCurrent = new int[4];
    public int PumpFlow;
    public int FlowmeterFlow;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        Status = (short) converter.getU8();
        // Three bytes after the status are skipped, so the currents start at offset 4. The full
        // layout spans 28 bytes: 4 + 8 + 8 + 4 + 4.
        converter.skip(3);
        for (int i = 0; i < 4; i++) {
            PumpCurrent[i] = converter.getU16();
        }
        for (int i = 0; i < 4; i++) {
            AtomizerCurrent[i] = converter.getU16();
        }
        // Both flows are read as signed values, so negative readings come through as negative.
        PumpFlow = converter.getS32();
        FlowmeterFlow = converter.getS32();
    }

    @Override
    public String toString() {
        return "Result{" +
                "Status=" + Status +
                ", PumpCurrent=" + Arrays.toString(PumpCurrent) +
                ", AtomizerCurrent=" + Arrays.toString(AtomizerCurrent) +
                ", PumpFlow=" + PumpFlow +
                ", FlowmeterFlow=" + FlowmeterFlow +
                '}';
    }
}
