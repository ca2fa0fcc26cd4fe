package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * A CORS (NTRIP) caster for the device to log in to itself (command 8): host (64 bytes), port,
 * mount point, user and password (32 bytes each).
 */
public class Cors implements BufferSerializable {
    public String host = "";
    public int port;
    public String mountPoint = "";
    public String user = "";
    public String password = "";

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(162)
                .putString(host, 64)
                .putU16(port)
                .putString(mountPoint, 32)
                .putString(user, 32)
                .putString(password, 32)
                .buffer();
    }
}
