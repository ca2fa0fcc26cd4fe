/*
 * Decodes a status message into a signed 32-bit altitude followed by one-byte flight state and
 * sonar-enabled values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class Command0x19 implements BufferDeserializable {

    public int Altitude;
    public int FlightState;
    public int SonarEnabled;

    @Override
    public void setBuffer(byte[] data) {
        if (data == null) {
            return;
        }
        // Input that is null or under 20 bytes is ignored and leaves the fields unchanged, though
        // only the first 6 bytes are read.
        if (data.length < 20) {
            return;
        }

        BufferConverter converter = new BufferConverter(data);
        Altitude = converter.getS32();
        FlightState = converter.getU8();
        SonarEnabled = converter.getU8();
    }

    @Override
    public String toString() {
        return "Command0x19{" +
                "Altitude=" + Altitude +
                ", FlightState=" + FlightState +
                ", SonarEnabled=" + SonarEnabled +
                '}';
    }
}
