/*
 * Holds bytes as given, with no framing.
 */
package com.ralranix.agri.operation.session.core;

/**
 * A pack whose bytes are carried as they are.
 */
public class RawBufferPack implements IPack {
    private byte[] buffer;

    public RawBufferPack() {
        this(new byte[0]);
    }

    public RawBufferPack(byte[] buffer) {
        // The constructors never store null, but setBuffer does not check. The array is kept, not
        // copied, so later changes to it show in the pack.
        this.buffer = buffer == null ? new byte[0] : buffer;
    }

    @Override
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
}
