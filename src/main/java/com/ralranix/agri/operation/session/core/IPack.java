package com.ralranix.agri.operation.session.core;

/**
 * A unit of bytes on a link, read and written whole.
 */
public interface IPack {
    byte[] getBuffer();

    void setBuffer(byte[] buffer);
}
