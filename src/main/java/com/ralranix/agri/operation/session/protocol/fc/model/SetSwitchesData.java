package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The switch bits of the flight controller (command 13); bit 0x02 turns the sonar on.
 */
public class SetSwitchesData implements BufferSerializable {
    public int switches;

    public SetSwitchesData(int switches) {
        this.switches = switches;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter c = new BufferConverter(1);
        c.putU8(switches);
        return c.buffer();
    }
}
