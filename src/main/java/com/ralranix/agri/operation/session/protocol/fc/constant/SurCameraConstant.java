/*
 * Camera power codes, 0x01 for on and 0x02 for off; the status group defines no values.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface SurCameraConstant {

    interface status {

    }

    interface power {
        int POWER_ON = 0x01;
        int POWER_OFF = 0x02;
    }
}
