package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Calibration of the obstacle sensor: the action (XSenseConstant.Calibration: stop, start,
 * status, automatic start) and the answer's state and image count.
 */
public class XSenseCalibration {
    public static class Param implements BufferSerializable {
        public static final int STOP = 0x00;
        public static final int START = 0x01;
        public static final int STATUS = 0x02;
        public static final int START_AUTO = 0x05;

        public int action;

        public Param(int action) {
            this.action = action;
        }

        @Override
        public byte[] getBuffer() {
            return new BufferConverter(1).putU8(action).buffer();
        }
    }

    public static class Result extends CalibrationData {
        /** The number of images taken so far in this calibration. */
        public int current_img_num;

        @Override
        public void setBuffer(byte[] buffer) {
            super.setBuffer(buffer);
            current_img_num = image_num;
        }
    }
}
