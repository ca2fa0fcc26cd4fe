package com.ralranix.agri.operation.session.util;

public class CRC {

    public static byte[] crc16(byte[] buffer) {
        return crc16(buffer, 0, buffer.length);
    }

    /**
     * CRC-16/MODBUS (polynomial 0xA001 reflected, initial 0xFFFF), low byte first.
     */
    public static byte[] crc16(byte[] buffer, int offset, int count) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + count; i++) {
            crc ^= buffer[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return new byte[]{(byte) (crc & 0xFF), (byte) ((crc >> 8) & 0xFF)};
    }
}
