/*
 * Sends a single byte that turns obstacle avoidance on or off. The byte is one of the two
 * FCConstant config values, not a raw 1 or 0.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.protocol.fc.constant.FCConstant;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetXSenseObstacleAvoidData implements BufferSerializable {
    /**
     * Mapped to one of the two constants when getBuffer is called; a boolean leaves no third
     * state.
     */
    public boolean enabled;

    public SetXSenseObstacleAvoidData(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(1).putU8(enabled ? FCConstant.XSenseObstacleAvoidConfig.ENABLED : FCConstant.XSenseObstacleAvoidConfig.DISABLED).buffer();
    }
}
