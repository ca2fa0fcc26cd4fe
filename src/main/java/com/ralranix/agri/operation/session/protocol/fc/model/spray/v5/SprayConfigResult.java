/*
 * Decodes the spray configuration reply. The first four bytes always fill Color,
 * SearchLightBrightness and atomDelay. A longer reply of up to 72 bytes then adds four factors, a
 * default factor, four Time stamps and four expiration times, read in that order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.Time;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SprayConfigResult implements BufferDeserializable {
    public int Color;
    public int SearchLightBrightness;
    public int atomDelay;
    /**
     * The arrays have four slots to match the fixed loop counts in setBuffer; a reply of 4 bytes
     * or fewer leaves Factor at zero and Timestamps holding nulls.
     */
    public float[] Factor = new float[4];
    public float DefaultFactor;
    public Time[] Timestamps = new Time[4];
    public long[] ExpirationTime = new long[4];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        Color = converter.getU8();
        SearchLightBrightness = converter.getU8();
        atomDelay = converter.getU16();
        // the extended fields are only read when the reply carries more than the basic 4 bytes
        if (buffer.length > 4 && buffer.length <= 72) {
            for (int i = 0; i < 4; i++) {
                Factor[i] = converter.getFloat();
            }
            DefaultFactor = converter.getFloat();
            for (int i = 0; i < 4; i++) {
                Timestamps[i] = new Time();
                // Each Time decodes its own slice of Time.sizeof() bytes, and taking that slice
                // moves the converter past it.
                Timestamps[i].setBuffer(converter.getBytes(Time.sizeof()));
            }
            for (int i = 0; i < 4; i++) {
                // Each value is read as unsigned 32-bit into a long, so values above
                // Integer.MAX_VALUE stay positive.
                ExpirationTime[i] = converter.getU32();
            }
        }
    }

    @Override
    public String toString() {
        return "{" +
                "Color=" + Color +
                ", Light=" + SearchLightBrightness +
                ", Factor=" + Arrays.toString(Factor) +
                ", DefaultFactor=" + DefaultFactor +
                ", Timestamps=" + Arrays.toString(Timestamps) +
                ", ExpirationTime=" + Arrays.toString(ExpirationTime) +
                '}';
    }
}
