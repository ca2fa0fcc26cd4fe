package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The XLink radio module's config as the DLS layer reports it: its firmware version first.
 */
public class DLSXLinkConfigResult implements BufferDeserializable {
    public long Version;
    public byte[] Config = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Version = c.getU32();
        Config = c.getBytes(c.remaining());
    }
}
