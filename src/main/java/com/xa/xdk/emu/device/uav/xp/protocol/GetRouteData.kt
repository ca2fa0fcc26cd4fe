/*
 * Builds a 40-byte route progress report: 16 custom bytes, the start and end GPS times, start and
 * end voltages, and the point indices and status. Reading buffer has a side effect, because a null
 * startTime or endTime is replaced in place by a zeroed GPSTime that stays set afterwards.
 */
package com.xa.xdk.emu.device.uav.xp.protocol

import com.ralranix.agri.common.utils.BufferConverter

class GetRouteData {

    class Out {

        val buffer: ByteArray
            get() {
                // 16 custom bytes + two 8-byte time slots + two U16 voltages + four U8 fields =
                // 40.
                val bc = BufferConverter(40)
                // The layout assumes custom holds 16 bytes, as initialized, so the times start at
                // byte 16.
                bc.putBytes(custom)

                // A startTime or endTime left unset is filled with a new GPSTime object, so its
                // ITow and Week go out as 0.
                if (startTime == null) startTime = GPSTime()
                bc.putU32(startTime!!.ITow)
                bc.putU16(startTime!!.Week)
                // Skipping two bytes after the week gives each time an 8-byte slot, which the
                // 40-byte total depends on.
                bc.offset(2)

                if (endTime == null) endTime = GPSTime()
                bc.putU32(endTime!!.ITow)
                bc.putU16(endTime!!.Week)
                bc.offset(2)

                bc.putU16(startVoltage)
                bc.putU16(endVoltage)
                bc.putU8(startPoint)
                bc.putU8(endPoint)
                bc.putU8(currentPoint)
                bc.putU8(status)
                return bc.buffer()
            }

        var custom = ByteArray(16) //字节0-字节15:16个字节自定义
        var startTime: GPSTime? = null
        var endTime: GPSTime? = null
        var startVoltage = 0
        var endVoltage = 0
        var startPoint = 0
        var endPoint = 0
        var currentPoint = 0
        var status = 0

        /**
         * As an inner class, a GPSTime can only be created through an Out instance, as the getter
         * does.
         */
        inner class GPSTime {

            var ITow = 0L

            var Week = 0

            override fun toString(): String {
                return "{ITow=$ITow, Week=$Week}"
            }
        }
    }
}
