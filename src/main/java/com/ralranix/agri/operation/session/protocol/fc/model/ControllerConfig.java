/*
 * Builds and parses requests that read or write a block of controller configuration of a given
 * type at a 32-bit address. Get and Set each pair a serializing Param with a parsing Result,
 * sharing one 8-byte header: sub-command, type, length, one padding byte and the address. Set's
 * Param carries the data after the header; Get's Result reads it after the header.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public final class ControllerConfig {

    /**
     * Values for the type field, choosing which configuration area a request addresses.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_SYSTEM = 2;
    public static final int TYPE_SAFECFG = 3;

    public static class Set {

        private static final int subcmd = 2;

        public static class Result implements BufferDeserializable {

            public int type;
            public int len;
            public long address;

            @Override
            public void setBuffer(byte[] data) {
                BufferConverter converter = new BufferConverter(data);
                // The first byte must equal this class's sub-command 2, so a Get reply fed here
                // throws.
                if (Set.subcmd != converter.getU8()) {
                    throw new RuntimeException("invalid subcmd");
                }
                type = converter.getU8();
                len = converter.getU8();
                // Skips the padding byte so the address is read from offset 4.
                converter.skip(1);
                address = converter.getU32();
            }
        }

        public static class Param implements BufferSerializable {

            private int len;
            public int type;
            public long address;
            public byte[] data = new byte[0];

            /**
             * len is taken from data.length here, so a null data throws at once, and data must
             * keep this length until getBuffer, which sizes the buffer as 8 + len.
             */
            public Param(int type, long address, byte[] data) {
                this.type = type;
                this.len = data.length;
                this.address = address;

                this.data = data;
            }

            @Override
            public byte[] getBuffer() {
                BufferConverter converter = new BufferConverter(8 + len);

                converter.putU8(subcmd);
                converter.putU8(type);
                converter.putU8(len);
                converter.skip(1);
                converter.putU32(address);
                converter.putBytes(data);
                return converter.buffer();
            }
        }
    }

    public static class Get {

        private static final int subcmd = 1;

        public static class Result implements BufferDeserializable {

            public int type;
            public int len;
            public long address;
            public byte[] data;

            /**
             * Starts with an empty array so data is never null before setBuffer runs.
             */
            public Result() {
                data = new byte[0];
            }

            @Override
            public void setBuffer(byte[] data) {
                BufferConverter converter = new BufferConverter(data);
                if (Get.subcmd != converter.getU8()) {
                    throw new RuntimeException("invalid subcmd");
                }
                type = converter.getU8();
                len = converter.getU8();
                converter.skip(1);
                address = converter.getU32();
                // Reads exactly len bytes after the header, len coming from the third byte, so the
                // reply must hold at least 8 + len bytes; for len 4 that is 12.
                this.data = converter.getBytes(len);
            }
        }

        public static class Param implements BufferSerializable {

            public int type;
            public int len;
            public long address;

            /**
             * Asks for size bytes of the given configuration type at address; the request is
             * always the 8-byte header with no data.
             */
            public Param(int type, int size, long address) {
                this.type = type;
                this.len = size;
                this.address = address;
            }

            @Override
            public byte[] getBuffer() {
                BufferConverter converter = new BufferConverter(8);

                converter.putU8(subcmd);
                converter.putU8(type);
                converter.putU8(len);
                converter.skip(1);
                converter.putU32(address);
                return converter.buffer();
            }
        }
    }

}
