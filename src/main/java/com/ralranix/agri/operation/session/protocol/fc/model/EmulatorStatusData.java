/*
 * Builds a 4-byte emulator status request whose first byte is EmulatorStatus.READ (3); the
 * remaining three bytes are not written.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.protocol.fc.constant.FCConstant;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class EmulatorStatusData implements BufferSerializable {

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);
        converter.putU8(FCConstant.EmulatorStatus.READ);
        return converter.buffer();
    }
}
