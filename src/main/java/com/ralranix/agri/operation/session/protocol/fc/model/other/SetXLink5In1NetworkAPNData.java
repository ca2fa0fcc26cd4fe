package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The APN of one SIM of the XLink 5-in-1 network module: its index, APN, user and password.
 */
public class SetXLink5In1NetworkAPNData implements BufferSerializable {
    public int index;
    public String apn;
    public String name;
    public String pwd;

    public SetXLink5In1NetworkAPNData(int index, String apn, String name, String pwd) {
        this.index = index;
        this.apn = apn;
        this.name = name;
        this.pwd = pwd;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(1 + 32 * 3).putU8(index).putString(apn, 32).putString(name, 32)
                .putString(pwd, 32).buffer();
    }
}
