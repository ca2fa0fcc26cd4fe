/*
 * Optical flow sensor codes: LED_ON 0x00 and LED_OFF 0x01 for the LED, and states where 0x01 means
 * OK and 0x02 to 0x08 report an error in id, registers, data, quality, height or communication.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public class OpticalFlow {
    public static final int LED_ON = 0x00;
    public static final int LED_OFF = 0x01;

    public static final int STATE_OK = 0x01;
    public static final int STATE_ERROR_ID = 0x02;
    public static final int STATE_ERROR_REG1_ = 0x03;
    public static final int STATE_ERROR_REG2 = 0x04;
    public static final int STATE_ERROR_DATA = 0x05;
    public static final int STATE_ERROR_SQUAL = 0x06;
    public static final int STATE_ERROR_HEIGHT = 0x07;
    public static final int STATE_ERROR_COMMUNICATION = 0x08;
}
