package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The device's answer to a CORS login (command 8): 1 logged in, other values the failure.
 */
public class LoginCorsStatus implements BufferDeserializable {
    public int status;

    @Override
    public void setBuffer(byte[] buffer) {
        status = new BufferConverter(buffer).getU8();
    }
}
