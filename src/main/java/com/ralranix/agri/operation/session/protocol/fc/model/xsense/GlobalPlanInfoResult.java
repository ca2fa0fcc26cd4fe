package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The obstacle sensor's planned detour: when it was planned, how many points and pages it has.
 */
public class GlobalPlanInfoResult implements BufferDeserializable {
    public long path_timestamp;
    public long path_number;
    public int path_page_count;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        path_timestamp = c.getU32();
        path_number = c.getU32();
        path_page_count = c.getU16();
    }
}
