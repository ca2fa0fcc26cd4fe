/*
 * Decodes a V1 spread status reply by reading fields in a fixed order from one buffer. It reads
 * eight unsigned bytes of mode and status values, then two 16-bit values for motor speed and
 * current, then eight 16-bit fan speeds, and finally one fan status byte. The companion constants
 * give the OK and error values for the system, motor and material status fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadStatusResultV1 : BufferDeserializable {

    // 系统模式
    var mode: Int = 0

    //   系统状态
    var systemStatus: Int = 0

    //   主电机状态
    var motorSpeedStatus: Int = 0

    //   物料状态
    var materielStatus: Int = 0

    //   主电机电流状态
    var motorCurrentStatus: Int = 0

    //   探照灯状态
    var searchLightStatus: Int = 0

    //   探照灯亮度
    var searchLightBrightness: Int = 0

    //  颜色
    var indicatorColor: Int = 0

    //  主电机转速
    var motorRPM: Int = 0

    //  主电机电流
    var motorCurrent: Int = 0

    //  风机速度
    var fanSpeeds: IntArray = IntArray(8)

    //  风机状态
    var fanStatus: Int = 0

    /**
     * The reads must follow the wire layout exactly: 8 + 2 + 2 + 16 + 1 = 29 bytes. Reordering any
     * read shifts every field after it.
     */
    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).run {
            //  模式
            mode = getU8()
            //  系统状态
            systemStatus = getU8()
            //  主电机转速状态
            motorSpeedStatus = getU8()
            //  物料状态
            materielStatus = getU8()
            //  主电机电流状态
            motorCurrentStatus = getU8()
            //  探照灯
            searchLightStatus = getU8()
            //  探照灯亮度
            searchLightBrightness = getU8()
            //  中央控制指示灯
            indicatorColor = getU8()
            //  主电机转速
            motorRPM = getU16()
            //  主电机电流
            motorCurrent = getU16()
            //  风机速度
            (0..7).forEach {
                // Fills all eight slots in place, so the same array is reused across calls.
                fanSpeeds[it] = getU16()
            }
            //  风机状态
            fanStatus = getU8()
        }
    }

    companion object {
        // 系统状态
        const val SYSTEM_STATUS_OK = 0
        const val SYSTEM_STATUS_ERROR = 1
        //   主电机状态
        const val MOTOR_STATUS_OK = 0
        const val MOTOR_STATUS_ERROR = 1
        //   物料状态
        const val MATERIEL_STATUS_OK = 0
        const val MATERIEL_STATUS_EMPTY = 1
    }

}
