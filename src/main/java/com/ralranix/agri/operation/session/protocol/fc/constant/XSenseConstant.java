/*
 * Codes for the XSense unit: debug modes and toggles, calibration commands, reported status values
 * and collected object types.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface XSenseConstant {

    interface XSenseDebug {
        int DEBUG_STOP = 0x00;
        int DEBUG_MODE_REC = 0x02;
        int DEBUG_MODE_REC_WITH_ATTI = 0x03;
        int DEBUG_MODE_RESET = 0x04;
        int DEBUG_DISTANCE = 0x05;
        /**
         * The obstacle and LED pairs reuse 0x01 and 0x02, and 0x02 also equals DEBUG_MODE_REC, so
         * values in this group are only unique within the field they are sent in.
         */
        int OBSTACLE_ON = 0x01;
        int OBSTACLE_OFF = 0x02;
        int LED_ON = 0x01;
        int LED_OFF = 0x02;
    }

    interface Calibration {
        int STOP = 0x00;
        int START = 0x01;
        int STATUS = 0x02;
        int START_AUTO = 0x05;
    }

    interface XSenseStatus {
        int SYSTEM_OK = 0x01;
        int NEED_CALIBRATE = 0x02;
        int IMAGE_ABNORMAL = 0x03;
        int LIGHT_ABNORMAL = 0x04;
        int HIGH_TEMP = 0x05;
        int OPEN_CAMERA_ERROR = 0x06;
        int DISK_SPACE_LESS = 0x07;
        int BOOT_UPGRADE_START = 0x08;
        int BOOT_UPGRADE_END = 0x09;
    }

    interface Collection {
        int OBJECT_TYPE_BOUNDARY = 0x01;
        int OBJECT_TYPE_OBSTACLE = 0x02;
    }
}
