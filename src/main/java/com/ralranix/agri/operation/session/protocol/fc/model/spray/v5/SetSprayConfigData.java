/*
 * Encodes the outgoing spray configuration as a four-byte message. Callers fill Color,
 * SearchLightBrightness and AtomDelay through the constructor or the chaining setters, then
 * getBuffer packs them in that order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayConfigData implements BufferSerializable {
    public int Color;
    public int SearchLightBrightness;
    /**
     * AtomDelay is 5000 unless the three-argument constructor sets it, and no setter changes it;
     * getBuffer writes it as a 16-bit field.
     */
    public int AtomDelay = 5000;

    public SetSprayConfigData() {
    }

    public SetSprayConfigData(int Color, int Brightness, int AtomDelay) {
        this.Color = Color;
        this.SearchLightBrightness = Brightness;
        this.AtomDelay = AtomDelay;
    }

    /**
     * Returns this so calls can chain, e.g. new
     * SetSprayConfigData().setColor(1).setSearchLightBrightness(80).
     */
    public SetSprayConfigData setColor(int color) {
        this.Color = color;
        return this;
    }

    public SetSprayConfigData setSearchLightBrightness(int brightness) {
        this.SearchLightBrightness = brightness;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // A capacity of 4 matches the fields written: one byte each for Color and
        // SearchLightBrightness, plus two for AtomDelay.
        BufferConverter converter = new BufferConverter(4);
        converter.putU8(Color);
        converter.putU8(SearchLightBrightness);
        converter.putU16(AtomDelay);
        return converter.buffer();
    }
}
