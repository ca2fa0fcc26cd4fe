/*
 * Packs eight stick channel values into a 16-byte payload for the flight controller. The
 * constructor sets all eight at once, and each setter changes one fixed array slot.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Eight stick channels sent to the flight controller, in microseconds (1550 is neutral).
 */
public class SetRCData implements BufferSerializable {
    /**
     * Always has eight slots, and setChannelN writes slot N-1, so channel 1 is the first value
     * sent.
     */
    private final int[] channels = new int[8];

    public SetRCData(int c1, int c2, int c3, int c4, int c5, int c6, int c7, int c8) {
        int[] values = {c1, c2, c3, c4, c5, c6, c7, c8};
        System.arraycopy(values, 0, channels, 0, 8);
    }

    public void setChannel1(int value) { channels[0] = value; }

    public void setChannel2(int value) { channels[1] = value; }

    public void setChannel3(int value) { channels[2] = value; }

    public void setChannel4(int value) { channels[3] = value; }

    public void setChannel5(int value) { channels[4] = value; }

    public void setChannel6(int value) { channels[5] = value; }

    public void setChannel7(int value) { channels[6] = value; }

    public void setChannel8(int value) { channels[7] = value; }

    @Override
    public byte[] getBuffer() {
        // Each channel takes two bytes, in array order, so 8 × 2 = 16. A value such as 1550 goes
        // out as one unsigned 16-bit number.
        BufferConverter c = new BufferConverter(16);
        for (int value : channels) c.putU16(value);
        return c.buffer();
    }
}
