/*
 * Reads little-endian values from a byte array at an index: the 16-bit read joins two masked
 * bytes, wider reads join two 16-bit halves, and the float read reinterprets the 32-bit pattern.
 */
package com.ralranix.agri.operation.session.util;

/**
 * Little-endian reads from a byte array at a given index.
 */
public class BitConvert {

    public static int toU8(byte[] buffer, int index) {
        return buffer[index] & 0xFF;
    }

    public static int toS8(byte[] buffer, int index) {
        return buffer[index];
    }

    public static int toU16(byte[] buffer, int index) {
        return (buffer[index] & 0xFF) | ((buffer[index + 1] & 0xFF) << 8);
    }

    public static int toS16(byte[] buffer, int index) {
        // The short cast sign-extends, so bytes FF FF read as 65535 unsigned but -1 here.
        return (short) toU16(buffer, index);
    }

    public static long toU32(byte[] buffer, int index) {
        // The mask undoes sign extension, so an int of -1 returns 4294967295.
        return toS32(buffer, index) & 0xFFFFFFFFL;
    }

    public static int toS32(byte[] buffer, int index) {
        return toU16(buffer, index) | (toU16(buffer, index + 2) << 16);
    }

    public static float getFloat(byte[] buffer, int index) {
        return Float.intBitsToFloat(toS32(buffer, index));
    }

    public static byte[] copy(byte[] buffer, int offset, int count) {
        byte[] out = new byte[count];
        System.arraycopy(buffer, offset, out, 0, count);
        return out;
    }
}
