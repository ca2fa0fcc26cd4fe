package com.ralranix.agri.operation.session.protocol;

/**
 * A model that reads itself from the data bytes of a reply.
 */
public interface BufferDeserializable {
    void setBuffer(byte[] buffer);
}
