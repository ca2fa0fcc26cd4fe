/*
 * Base for spreader control payloads that both encode to and decode from byte arrays, with a
 * shared length check for subclasses to run before decoding.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public abstract class SpreadControlData implements BufferSerializable, BufferDeserializable {
    /**
     * Only a minimum length is enforced, so longer buffers pass.
     */
    protected static void checkBuffer(byte[] buffer, int size) throws IllegalArgumentException {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }
        if (buffer.length < size) {
            throw new IllegalArgumentException("buffer size is invalid");
        }
    }
}
