package com.ralranix.agri.operation.session.protocol.boot.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;

/**
 * The answer to update command 0xF1: 1 when the device accepts the file size.
 */
public class F1 {
    public static class Result implements BufferDeserializable {
        public int result;

        @Override
        public void setBuffer(byte[] buffer) {
            result = buffer.length > 0 ? buffer[0] & 0xFF : 0;
        }
    }
}
