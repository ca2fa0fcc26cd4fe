package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The control data the spray system runs with: its mode and the mode's raw bytes.
 */
public class SprayControlDataResult implements BufferDeserializable {
    public int Mode;
    public byte[] Data = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Mode = c.getU8();
        Data = c.getBytes(c.remaining());
    }
}
