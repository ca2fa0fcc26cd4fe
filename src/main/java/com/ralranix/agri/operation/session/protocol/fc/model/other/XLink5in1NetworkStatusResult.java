package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The state of the three networks of the XLink 5-in-1 module.
 */
public class XLink5in1NetworkStatusResult implements BufferDeserializable {
    public int net_status0;
    public int net_status1;
    public int net_status2;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        net_status0 = c.getU8();
        net_status1 = c.getU8();
        net_status2 = c.getU8();
    }
}
