/*
 * Appends values to a growing ByteArrayOutputStream in little-endian order; every numeric put goes
 * through one loop that writes the low bytes of its value, and buffer() returns all bytes appended
 * so far.
 */
package com.ralranix.agri.operation.session.util;

import java.io.ByteArrayOutputStream;

/**
 * Builds a little-endian byte buffer that grows as values are appended.
 */
public class BufferBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private BufferBuilder put(long value, int count) {
        for (int i = 0; i < count; i++) {
            // Takes the lowest byte first by shifting 8 bits per step and masking: 0x1234 with
            // count 2 writes 34 then 12, and bits above count bytes are dropped.
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
        return this;
    }

    public BufferBuilder putU8(int value) {
        return put(value, 1);
    }

    public BufferBuilder putS8(int value) {
        return put(value, 1);
    }

    public BufferBuilder putU16(int value) {
        return put(value, 2);
    }

    public BufferBuilder putS16(int value) {
        // A negative int is sign-extended to long, but only the low bytes are written, so -1
        // writes FF FF.
        return put(value, 2);
    }

    public BufferBuilder putU32(long value) {
        return put(value, 4);
    }

    public BufferBuilder putU32(int value) {
        return put(value & 0xFFFFFFFFL, 4);
    }

    public BufferBuilder putS32(int value) {
        return put(value, 4);
    }

    public BufferBuilder putS64(long value) {
        return put(value, 8);
    }

    public BufferBuilder putFloat(float value) {
        return put(Float.floatToIntBits(value), 4);
    }

    public BufferBuilder putDouble(double value) {
        return put(Double.doubleToLongBits(value), 8);
    }

    public BufferBuilder putBytes(byte[] bytes) {
        // A null array appends nothing.
        if (bytes != null) out.write(bytes, 0, bytes.length);
        return this;
    }

    public BufferBuilder putBytes(byte[] bytes, int offset, int count) {
        out.write(bytes, offset, count);
        return this;
    }

    /**
     * Appends count zero bytes (reserved space).
     */
    public BufferBuilder offset(int count) {
        for (int i = 0; i < count; i++) out.write(0);
        return this;
    }

    public int size() {
        return out.size();
    }

    /**
     * toByteArray returns a copy, so later puts leave an array already returned unchanged.
     */
    public byte[] buffer() {
        return out.toByteArray();
    }
}
