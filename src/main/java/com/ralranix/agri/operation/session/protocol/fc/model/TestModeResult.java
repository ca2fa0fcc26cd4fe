package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;

/**
 * The answer to the test-mode (electronic key) command: the mode the flight controller is in.
 */
public class TestModeResult implements BufferDeserializable {
    public int Mode;

    @Override
    public void setBuffer(byte[] buffer) {
        Mode = buffer.length > 0 ? buffer[0] & 0xff : 0;
    }

    @Override
    public String toString() {
        return "TestModeResult(Mode=" + Mode + ")";
    }
}
