/*
 * Decodes the one-byte reply to the clear-prescription request, keeping the raw value in result
 * and treating only the value 1 as success.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class ClearSprayPrescriptionResult implements BufferDeserializable {

    public int result;
    private boolean success;

    @Override
    public void setBuffer(byte[] buffer) {
        // Null or empty input leaves both fields unchanged, which for a new object means 0 and
        // false.
        if (buffer == null || buffer.length < 1)
            return;

        BufferConverter bc = new BufferConverter(buffer);
        result = bc.getU8();

        success = (result == 1);

    }

    public boolean isSuccess(){
        return success;
    }

}
