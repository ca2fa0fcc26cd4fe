package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Tells the device to get ready for a firmware update of one part (command 240).
 */
public class UpdateNotification implements BufferSerializable {
    public int type;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(1).putU8(type).buffer();
    }
}
