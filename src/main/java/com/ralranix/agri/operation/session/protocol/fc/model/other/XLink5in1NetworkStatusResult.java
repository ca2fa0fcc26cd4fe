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
    public int mode0, mcc0, mnc0, rssi0;
    public int mode1, mcc1, mnc1, rssi1;
    public int mode2, mcc2, mnc2, rssi2;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        net_status0 = c.getU8();
        net_status1 = c.getU8();
        net_status2 = c.getU8();
        // Then per network: mode, MCC (u16), MNC (u16) and RSSI (s8), when the module sends them.
        if (c.remaining() >= 6) { mode0 = c.getU8(); mcc0 = c.getU16(); mnc0 = c.getU16(); rssi0 = c.getS8(); }
        if (c.remaining() >= 6) { mode1 = c.getU8(); mcc1 = c.getU16(); mnc1 = c.getU16(); rssi1 = c.getS8(); }
        if (c.remaining() >= 6) { mode2 = c.getU8(); mcc2 = c.getU16(); mnc2 = c.getU16(); rssi2 = c.getS8(); }
    }
}
