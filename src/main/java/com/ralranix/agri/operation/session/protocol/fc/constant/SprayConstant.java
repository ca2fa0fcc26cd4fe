/*
 * Spray-system codes grouped by topic: calibration data status, calibration progress, working
 * modes, self-test steps and light colors. In both calibration groups progress values are zero or
 * positive and failures are -1 to -3, so a sign test separates errors from normal states.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface SprayConstant {

    public interface SprayCalibrationData {

        int STATUS_INIT = 0x0;
        int STATUS_RUNNING = 0x1;
        int STATUS_COMPLETED = 0x2;
        int STATUS_SAVED = 0X3;
        int STATUS_ERROR_NO_FLOW = -1;
        int STATUS_ERROR_FLOWMETER = -2;
        int STATUS_ERROR_PUMP = -3;
    }

    public interface SprayCalibrationStatus {

        int INIT = 0x00;
        int PREPARE = 0X01;
        int CALIBRATING = 0X02;
        int FINISHED_COMPUTE = 0X03;
        int FINISHED_SAVING = 0X04;
        int SUCCESS = 0X05;

        /**
         * READY has the same value 0 as INIT, so a received 0 cannot tell them apart and a switch
         * cannot list both as case labels.
         */
        int READY = 0;

        int FAILURE_1 = -1;
        int FAILURE_2 = -2;
        int FAILURE_3 = -3;

        /**
         * The named failures are aliases of FAILURE_1 to FAILURE_3, so comparing against either
         * name gives the same result.
         */
        int FAIL_LACK_OF_CAPACITY = FAILURE_1;
        int FAIL_FLOWMETER_EXCEPTION = FAILURE_2;
        int FAIL_PUMP_EXCEPTION = FAILURE_3;
    }

    public interface SpraySystemMode {
        int STOP = 0x00;
        int MODE1_MANUAL = 0x01;
        int MODE2_AUTO = 0x02;
        int MODE3_TASK = 0x03;
        int MODE4_TRACK = 0x04;
        int MODE5_SELF_TEST = 0x05;
        int MODE6_CALIBRATION = 0x06;
    }

    public interface SprayTestStatus {

        int INIT = 0x00;
        int CHECK_ATOMIZERS = 0X01;
        int CHECK_PUMP_1 = 0X02;
        int CHECK_PUMP_2 = 0X03;
        int CHECK_PUMP_3 = 0X04;
        int CHECK_PUMP_4 = 0X05;
        int COMPLETED = 0x06;
    }

    public interface SprayLightConfig {
        int COLOR_RED = 0x01;
        int COLOR_GREEN = 0x02;
        int COLOR_BLUE = 0x03;
        int COLOR_YELLOW = 0x04;
        int COLOR_PURPLE = 0x05;
        int COLOR_CYAN_BLUE = 0x06;
        int COLOR_WHITE = 0x07;
    }
}
