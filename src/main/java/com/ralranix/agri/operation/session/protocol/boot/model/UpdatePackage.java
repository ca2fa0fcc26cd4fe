package com.ralranix.agri.operation.session.protocol.boot.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * One pack of the firmware file (update command 0xF2), sent as it is.
 */
public class UpdatePackage {
    public static class Param implements BufferSerializable {
        public byte[] data;

        public Param(byte[] data) {
            this.data = data;
        }

        @Override
        public byte[] getBuffer() {
            return data == null ? new byte[0] : data;
        }
    }
}
