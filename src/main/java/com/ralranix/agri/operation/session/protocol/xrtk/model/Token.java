package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

/**
 * The answer to an authorisation (command 9): result 1 when the key was accepted, and the token to
 * present next time, as hex text.
 */
public class Token implements BufferDeserializable {
    public int result;
    public String token = "";

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        result = c.getU8();
        token = HexString.valueOf(c.getBytes(c.remaining()), "");
    }

    public int getResult() { return result; }

    public String getToken() { return token; }
}
