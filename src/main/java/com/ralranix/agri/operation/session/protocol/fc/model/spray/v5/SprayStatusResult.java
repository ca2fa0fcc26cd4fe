/*
 * Decodes the spray system's status reply into public fields, always in one fixed order. The order
 * is four 16-bit flow values, four 4-channel blocks of 16-bit speeds and currents, the tank
 * residual and two light bytes. Three 32-bit readings and the single-byte states follow. The
 * arrays are filled in place, so their length of 4 sets how many values each block reads.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The spray system's state (command 37, module 10): flows, speeds and currents of the four pumps
 * and atomizers, the tank residual, light, and the state bytes.
 */
public class SprayStatusResult implements BufferDeserializable {
    public int PumpFlow;
    public int PumpRate;
    public int FlowmeterFlow;
    public int FlowmeterRate;
    public int[] PumpSpeed = new int[4];
    public int[] AtomizerSpeed = new int[4];
    public int[] PumpCurrent = new int[4];
    public int[] AtomizerCurrent = new int[4];
    public int ContainerResidual;
    public int SearchlightBrightness;
    public int IndicatorColor;
    public int Temperature;
    public int Pressure;
    public int Humidity;
    public int SystemMode;
    public int SystemStatus;
    public int ExceptionStatus;
    public int FlowmeterStatus;
    public int ContainerStatus;
    public int IndicatorStatus;
    public int[] PumpStatus = new int[4];
    public int[] AtomizerStatus = new int[4];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        PumpFlow = c.getU16();
        PumpRate = c.getU16();
        FlowmeterFlow = c.getU16();
        FlowmeterRate = c.getU16();
        // This loop order is the wire order: PumpSpeed, AtomizerSpeed, PumpCurrent,
        // AtomizerCurrent, giving 16 values of 2 bytes, 32 bytes in all.
        for (int[] values : new int[][]{PumpSpeed, AtomizerSpeed, PumpCurrent, AtomizerCurrent}) {
            for (int i = 0; i < 4; i++) values[i] = c.getU16();
        }
        ContainerResidual = c.getU16();
        SearchlightBrightness = c.getU8();
        IndicatorColor = c.getU8();
        // getU32 returns a long, and the cast keeps only its low 32 bits in the int field.
        Temperature = (int) c.getU32();
        Pressure = (int) c.getU32();
        Humidity = (int) c.getU32();
        SystemMode = c.getU8();
        // The two bytes after SystemMode are skipped unread, which keeps SystemStatus at its
        // offset.
        c.skip(2);
        SystemStatus = c.getU8();
        ExceptionStatus = c.getU8();
        FlowmeterStatus = c.getU8();
        ContainerStatus = c.getU8();
        IndicatorStatus = c.getU8();
        for (int i = 0; i < 4; i++) PumpStatus[i] = c.getU8();
        for (int i = 0; i < 4; i++) AtomizerStatus[i] = c.getU8();
    }
}
