/*
 * Builds a two-byte payload: the network number, then 1 to turn that network on or 0 to turn it
 * off.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Turns one network of the XLink 5-in-1 module on or off.
 */
public class SetXLink5In1NetworkSwitchData implements BufferSerializable {
    public int network;
    public boolean enabled;

    /**
     * getBuffer reads the fields only when it is called, so any change made after construction is
     * what gets sent.
     */
    public SetXLink5In1NetworkSwitchData(int network, boolean enabled) {
        this.network = network;
        this.enabled = enabled;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(2).putU8(network).putU8(enabled ? 1 : 0).buffer();
    }
}
