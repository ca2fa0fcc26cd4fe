package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The state of a first-generation spray system: current rate and flow, flowmeter readings, the
 * break-point flag, whether it runs and its status.
 */
public class SprayStatusResult implements BufferDeserializable {
    public int currentRate;
    public int currentFlow;
    public int flowmeterFlow;
    public int flowmeterRate;
    public int hasBreakPoint;
    public int isRunning;
    public int status;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        currentRate = c.getU16();
        currentFlow = c.getU16();
        flowmeterFlow = c.getU16();
        flowmeterRate = c.getU16();
        hasBreakPoint = c.getU8();
        isRunning = c.getU8();
        status = c.getU8();
    }
}
