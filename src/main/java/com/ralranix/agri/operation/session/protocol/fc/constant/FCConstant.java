/*
 * Integer codes for flight-controller messages, grouped in nested interfaces by topic: INS data
 * types, emulator status, switch masks, route dynamic options, go-home settings, task commands and
 * resume parameters, test mode bits and obstacle avoidance state. Groups reuse the same small
 * values, so a code only has meaning next to the field it belongs to.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface FCConstant {

    interface FCInsData {
        int SYSTEM_TYPE = 0x01;
        int INS_TYPE = 0x02;
        int GPS_TYPE = 0x03;
    }

    interface EmulatorStatus {
        int STOP = 0;
        int START = 1;
        int READ = 3;
    }

    /**
     * Each value is a different single bit, so several switches can be combined into one int with
     * bitwise OR and tested with AND; 0x20 and 0x40 are not assigned.
     */
    interface Switches {
        /** 遥控器开关*/
        int RC = 0x01;
        /** 定高雷达 低带*/
        int SONAR_LEVEL_LO = 0x04;
        /** 定高雷达 中带*/
        int SONAR_LEVEL_MI = 0x08;
        /** 定高雷达 高带*/
        int SONAR_LEVEL_HI = 0x10;
        /** 定高雷达 高作物*/
        int SONAR_HIGH_CROP = 0x80;
        /* 定高雷达 开关 */
        int SONAR_ENABLED = 0x02;
    }

    /**
     * 任务动态设置控制类型
     */
    interface RouteDynamicOption {
        /** 设置定高*/
        int TYPE_HEIGHT = 0x01;
        /** 设置定速*/
        int TYPE_SPEED = 0x02;
    }

    /**
     * 返航配置
     */
    interface GoHomeConfig {
        /* 默认 */
        int FLAG_DEFAULT = 0x01;
        /* 自定义 */
        int FLAG_CUSTOM = 0x02;
        int FLAG_TAKEOFF = 0x03;

        /** 自动返航-返航高度自动后移*/
        int HEAD_MODE_AUTO_BACKWARD = 0x01;
        /** 自动返航-返航方向保安前进方向*/
        int HEAD_MODE_HOLD = 0x02;
        /** 自动返航-返航方向按照航线配置前进*/
        int HEAD_MODE_FORWARD = 0x03;
        /** 自动返航-返航方向按照航线配置后退*/
        int HEAD_MODE_BACKWARD = 0x04;

        /** 地面站断链开启*/
        int TF_MODE_ON = 0x02;
        /** 地面站断链关闭*/
        int TF_MODE_OFF = 0x01;
    }

    interface FlightConfig {
        /**
         * Task command codes skip 0x04 and 0x05.
         */
        int TASK_CMD_IDLE    = 0x00;
        int TASK_CMD_TAKEOFF = 0x01;
        int TASK_CMD_LAND    = 0x02;
        int TASK_CMD_GOHOME  = 0x03;
        int TASK_CMD_HOVER   = 0x06;
        int TASK_CMD_START   = 0x07;
        int TASK_CMD_RESUME  = 0x08;

        int RESUME_PARAM_TO_RECORD      = 0x01;
        int RESUME_PARAM_TO_LAST_POINT  = 0x04;
        int RESUME_PARAM_TO_TARGET      = 0x03;
        /**
         * RESUME_PARAM_KEEP_HEIGHT is 0x04 shifted left by this amount, 0x04 << 2 = 0x10, which
         * puts it above the low resume-target values 0x01 to 0x05.
         */
        int RESUME_PARAM_SHIFT          = 2;
        int RESUME_PARAM_DEFAULT        = 0x00; // 恢复作业，自动避障
        int RESUME_PARAM_KEEP_HEIGHT    = (0x04 << RESUME_PARAM_SHIFT); // 回进给点继续作业，自动避障，保持高度
        int RESUME_PARAM_AVOID_OBSTACLE = 0x05;
    }

    interface TestMode {
        int BIT_SBUS = 0x01;
        int BIT_LOSS_MODE = 0x02;
    }

    interface XSenseObstacleAvoidConfig {
        int ENABLED = 0x01;
        int DISABLED = 0x02;
    }
}
