package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The calibration state the obstacle sensor reports and the number of images it took.
 */
public class CalibrationData implements BufferDeserializable {
    public int action;
    public int calib_status;
    public int image_num;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        action = c.getU8();
        calib_status = c.getU8();
        image_num = c.remaining() >= 2 ? c.getU16() : 0;
    }
}
