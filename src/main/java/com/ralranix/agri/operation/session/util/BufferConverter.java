package com.ralranix.agri.operation.session.util;

import java.nio.charset.Charset;

/**
 * Reads and writes little-endian values at a moving position of one byte buffer.
 */
public class BufferConverter {
    private final byte[] buffer;
    private int position;

    public BufferConverter(byte[] buffer) {
        this.buffer = buffer == null ? new byte[0] : buffer;
    }

    public BufferConverter(int size) {
        this(new byte[Math.max(size, 0)]);
    }

    public byte[] buffer() {
        return buffer;
    }

    public int size() {
        return buffer.length;
    }

    public int position() {
        return position;
    }

    public void position(int position) {
        this.position = position;
    }

    public int remaining() {
        return buffer.length - position;
    }

    public BufferConverter offset(int count) {
        position += count;
        return this;
    }

    public BufferConverter skip(int count) {
        return offset(count);
    }

    private long read(int count) {
        if (position + count > buffer.length) {
            throw new IndexOutOfBoundsException("read " + count + " bytes at " + position + " of " + buffer.length);
        }
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[position + i] & 0xFF);
        }
        position += count;
        return value;
    }

    private BufferConverter write(long value, int count) {
        if (position + count > buffer.length) {
            throw new IndexOutOfBoundsException("write " + count + " bytes at " + position + " of " + buffer.length);
        }
        for (int i = 0; i < count; i++) {
            buffer[position + i] = (byte) (value >> (8 * i));
        }
        position += count;
        return this;
    }

    public int getU8() {
        return (int) read(1);
    }

    public int getS8() {
        return (byte) read(1);
    }

    public int getU16() {
        return (int) read(2);
    }

    public int getS16() {
        return (short) read(2);
    }

    public long getU32() {
        return read(4);
    }

    public int getS32() {
        return (int) read(4);
    }

    public long getS64() {
        return read(8);
    }

    public long getU64() {
        return read(8);
    }

    public float getFloat() {
        return Float.intBitsToFloat((int) read(4));
    }

    public double getDouble() {
        return Double.longBitsToDouble(read(8));
    }

    public byte[] getBytes(int count) {
        byte[] out = new byte[count];
        System.arraycopy(buffer, position, out, 0, count);
        position += count;
        return out;
    }

    /**
     * Reads count bytes as text, cut at the first zero byte.
     */
    public String getString(int count) {
        byte[] bytes = getBytes(count);
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) end++;
        return new String(bytes, 0, end, Charset.forName("UTF-8"));
    }

    public BufferConverter putU8(int value) {
        return write(value, 1);
    }

    public BufferConverter putU8(byte value) {
        return write(value, 1);
    }

    public BufferConverter putS8(int value) {
        return write(value, 1);
    }

    public BufferConverter putU16(int value) {
        return write(value, 2);
    }

    public BufferConverter putS16(int value) {
        return write(value, 2);
    }

    public BufferConverter putU32(long value) {
        return write(value, 4);
    }

    public BufferConverter putU32(int value) {
        return write(value & 0xFFFFFFFFL, 4);
    }

    public BufferConverter putS32(int value) {
        return write(value, 4);
    }

    public BufferConverter putS64(long value) {
        return write(value, 8);
    }

    public BufferConverter putU64(long value) {
        return write(value, 8);
    }

    public BufferConverter putFloat(float value) {
        return write(Float.floatToIntBits(value), 4);
    }

    public BufferConverter putDouble(double value) {
        return write(Double.doubleToLongBits(value), 8);
    }

    public BufferConverter putBytes(byte[] bytes) {
        if (bytes == null) return this;
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
        return this;
    }

    public BufferConverter putBytes(byte[] bytes, int offset, int count) {
        System.arraycopy(bytes, offset, buffer, position, count);
        position += count;
        return this;
    }

    /**
     * Writes the text's bytes into a field of count bytes, cut or padded with zeros.
     */
    public BufferConverter putString(String text, int count) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
        byte[] field = new byte[count];
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, count));
        return putBytes(field);
    }
}
