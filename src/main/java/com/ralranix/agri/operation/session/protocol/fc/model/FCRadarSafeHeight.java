package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The radar safe height of the route (command 51, sub-command 2), in cm; 0 turns it off. The
 * answer echoes the sub-command and carries 1 on success.
 */
public class FCRadarSafeHeight {
    private static final int SET = 2;

    public static class Param implements BufferSerializable {
        public int height;

        public Param(int height) {
            this.height = height;
        }

        @Override
        public byte[] getBuffer() {
            return new BufferConverter(4).putU8(SET).skip(1).putU16(height).buffer();
        }
    }

    public static class Result implements BufferDeserializable {
        public int subcmd;
        public int result;

        @Override
        public void setBuffer(byte[] buffer) {
            BufferConverter c = new BufferConverter(buffer);
            subcmd = c.getU8();
            result = c.getU8();
        }
    }
}
