package com.ralranix.agri.operation.session.protocol;

/**
 * A model that writes itself as the data bytes of a command.
 */
public interface BufferSerializable {
    byte[] getBuffer();
}
