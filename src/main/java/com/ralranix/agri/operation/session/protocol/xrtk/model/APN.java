package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The access point of the device's mobile network (command 13): name, user and password, 32
 * bytes each, zero padded.
 */
public class APN implements BufferSerializable {
    public String apn = "";
    public String user = "";
    public String password = "";

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(96).putString(apn, 32).putString(user, 32).putString(password, 32).buffer();
    }
}
