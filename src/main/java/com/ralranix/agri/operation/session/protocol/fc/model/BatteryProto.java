/*
 * Battery message types: Counter decodes a fixed block of event counters, UID wraps a 12-byte
 * identifier, SPPP builds an outgoing command frame and SPPPResult decodes one. SPPP writes
 * header, command, length, parameters and a CRC16, then byte-stuffs it between 0x7e flags;
 * SPPPResult undoes the stuffing and reads command and parameters from the same positions.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferBuilder;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class BatteryProto {

    /**
     * Reads its fields in wire order: two 16-bit values, two 32-bit values, then twenty 16-bit
     * values, 4 + 8 + 40 = 52 bytes in all.
     */
    public static class Counter implements BufferDeserializable {

        public int Version;
        public int Cycles;

        public long[] RealError = new long[2];

        public int FaultLock;
        public int ForcedLanding;
        public int LowSOC;

        public int DsgOverCurrent;
        public int ChgOverCurrent;
        public int BatOverTemperature;
        public int OverTempChg;
        public int OverTempDsg;
        public int UnderTempChg;
        public int UnderTempDsg;

        public int[] CellOverVoltage = new int[3];
        public int[] CellUnderVoltage = new int[3];
        public int[] CellError = new int[3];

        public int Reboot;

        @Override
        public void setBuffer(byte[] data) {
            BufferConverter converter = new BufferConverter(data);
            Version = converter.getU16();
            Cycles = converter.getU16();

            RealError[0] = converter.getU32();
            RealError[1] = converter.getU32();

            // LowSOC is read before FaultLock and ForcedLanding, unlike the declaration order; the
            // read order here is the one that matches the data.
            LowSOC = converter.getU16();
            FaultLock = converter.getU16();
            ForcedLanding = converter.getU16();

            DsgOverCurrent = converter.getU16();
            ChgOverCurrent = converter.getU16();
            BatOverTemperature = converter.getU16();
            OverTempChg = converter.getU16();
            OverTempDsg = converter.getU16();
            UnderTempChg = converter.getU16();
            UnderTempDsg = converter.getU16();

            CellOverVoltage[0] = converter.getU16();
            CellOverVoltage[1] = converter.getU16();
            CellOverVoltage[2] = converter.getU16();

            CellUnderVoltage[0] = converter.getU16();
            CellUnderVoltage[1] = converter.getU16();
            CellUnderVoltage[2] = converter.getU16();

            CellError[0] = converter.getU16();
            CellError[1] = converter.getU16();
            CellError[2] = converter.getU16();

            Reboot = converter.getU16();
        }
    }

    /**
     * Holds an identifier that must be exactly 12 bytes; the array is kept by reference, not
     * copied, so later changes by the caller show through getBuffer.
     */
    public static class UID implements BufferSerializable, BufferDeserializable {

        private byte[] uid;

        public UID(byte[] data) {
            if (data.length != 12) {
                throw new RuntimeException("invalid cloumns");
            }

            uid = data;
        }

        @Override
        public byte[] getBuffer() {
            return uid;
        }

        @Override
        public void setBuffer(byte[] data) {
            if (data.length != 12) {
                throw new RuntimeException("invalid cloumns");
            }

            uid = data;
        }
    }

    /**
     * params stays null when the length byte is zero or disagrees with the frame size; raw keeps
     * the escaped input as received.
     */
    public static class SPPPResult<T> implements BufferDeserializable {
        public int command;
        public byte[] params;
        public byte[] raw;

        @Override
        public void setBuffer(byte[] data) {
            raw = data;

            // undo the 0x7d escaping applied by SPPP.getBuffer
            BufferBuilder bo = new BufferBuilder();
            for (int i = 0; i < data.length; i++) {
                byte c1 = data[i];
                // An escape pair is recognised only when a following byte exists, so a lone 0x7d
                // at the very end is copied unchanged.
                if (i + 1 < data.length) {
                    byte c2 = data[i + 1];
                    if ((c1 == (byte) 0x7d) && (c2 == (byte) 0x5e)) {
                        bo.putU8(0x7e);
                        i++;
                        continue;
                    }
                    if ((c1 == (byte) 0x7d) && (c2 == (byte) 0x5d)) {
                        bo.putU8(0x7d);
                        i++;
                        continue;
                    }
                }
                bo.putU8(data[i]);
            }
            BufferConverter converter = new BufferConverter(bo.buffer());
            // Skips the leading 0x7e flag and discards the two header bytes that SPPP writes as
            // 0x20 and 0x0f; their values are not checked.
            converter.skip(1);
            converter.getU8();
            converter.getU8();
            command = converter.getU8();
            int c = converter.getU8();
            // Unescaped, a frame is flag, two header bytes, command, length, c params, two CRC
            // bytes and end flag, so its size is c + 8; for c = 3 it must be 11 bytes, and params
            // start at offset 5.
            if ((c > 0) && (c + 8 == converter.buffer().length)) {
                params = new byte[c];
                System.arraycopy(bo.buffer(), 5, params, 0, c);
            }
        }
    }


    public static class SPPP implements BufferSerializable {


        private final int command;
        private final byte[] params;

        public SPPP(int c, byte[] p) {
            command = c;
            params = p;
        }

        @Override
        public byte[] getBuffer() {

            // A null params array is treated as empty; the length goes into a one-byte field.
            int l = 0;
            if (params != null) {
                l = params.length;
            }
            BufferConverter converter = new BufferConverter(6 + l);

            converter.putU8(0x20);
            converter.putU8(0x0f);

            converter.putU8(command);
            converter.putU8(l);
            if (params != null && params.length > 0) {
                converter.putBytes(params);
            }
            // The CRC covers every byte before the two reserved for it: header, command, length
            // and params.
            converter.putU16(CRC16(converter.buffer(), 0, converter.buffer().length - 2));

            byte[] b = converter.buffer();
            BufferBuilder bp = new BufferBuilder();
            bp.putU8(0x7e);
            // Byte stuffing turns 0x7e into 7d 5e and 0x7d into 7d 5d, so the 0x7e flags at both
            // ends never appear inside the frame; SPPPResult undoes this.
            for (byte value : b) {
                if ((value & 0xFF) == 0x7e) {
                    bp.putU8(0x7d);
                    bp.putU8(0x5e);
                } else if ((value & 0xFF) == 0x7d) {
                    bp.putU8(0x7d);
                    bp.putU8(0x5d);
                } else {
                    bp.putU8(value);
                }
            }
            bp.putU8(0x7e);
            return bp.buffer();
        }


        /**
         * Table-driven CRC over dat[start, start+len): from 0xAAAA, each byte updates the CRC
         * twice, low nibble then high nibble, each step shifting the CRC right four bits and
         * XOR-ing the table entry chosen by the CRC's low nibble XOR the data nibble.
         */
        int CRC16(byte[] dat, int start, int len) {
            int[] crc16tab = {
                    0x0000, 0x1081, 0x2102, 0x3183,
                    0x4204, 0x5285, 0x6306, 0x7387,
                    0x8408, 0x9489, 0xa50a, 0xb58b,
                    0xc60c, 0xd68d, 0xe70e, 0xf78f
            };
            int crc = 0xAAAA;
            for (int i = start; i < start + len; i++) {
                byte b = dat[i];

                crc = (crc >> 4 & 0x0fff) ^ (crc16tab[(crc ^ b) & 0x000f]);


                // b >> 4 sign-extends a negative byte, but the & 0x000f mask keeps only bits 4 to
                // 7 of b, so the high nibble is right for every byte value.
                crc = (crc >> 4 & 0x0fff) ^ (crc16tab[(crc ^ (b >> 4)) & 0x000f]);
            }
            // ~crc also sets the upper 16 bits of the int, so the mask brings the result back into
            // 0 to 0xFFFF.
            crc = ~crc & 0xffff;
            return crc;
        }

    }

}
