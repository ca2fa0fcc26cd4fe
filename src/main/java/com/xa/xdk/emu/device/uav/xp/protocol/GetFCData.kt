/*
 * Packs a flight-controller status snapshot into a fixed 48-byte reply. Callers set the mutable
 * fields on Out and then call getBuffer, which writes them in one fixed order and width, with
 * signed or unsigned writes chosen per field.
 */
package com.xa.xdk.emu.device.uav.xp.protocol

import com.ralranix.agri.common.utils.BufferConverter

class GetFCData {

    class Out {

        fun getBuffer(): ByteArray {
            // The 48-byte capacity equals the writes below: 4 for flightTime, six 1-byte fields,
            // two S16, two U8, five S32, three S16, two U16 and two U8, which gives
            // 4+6+4+2+20+6+4+2 = 48.
            val bc = BufferConverter(48)
            bc.putU32(flightTime)
            bc.putU8(rcType)
            bc.putS8(rcRssi)
            bc.putU8(flightMode)
            bc.putS8(flightStatus)
            bc.putU8(diffAge)
            bc.putU8(headingAccuracy)
            bc.putS16(sensorState)
            bc.putS16(stationId)
            bc.putU8(satelliteNumber)
            bc.putU8(satelliteAccuracy)
            // The home position comes before the current position, and each is written as a
            // four-byte signed longitude followed by latitude.
            bc.putS32(homeLongitude)
            bc.putS32(homeLatitude)
            bc.putS32(longitude)
            bc.putS32(latitude)
            bc.putS32(height)
            bc.putS16(heading)
            bc.putS16(groundSpeed)
            bc.putS16(downSpeed)
            // The voltage slot is always sent as a fixed value
            bc.putU16(520)
            bc.putU16(absoluteHeight)
            bc.putU8(fixMode)
            bc.putU8(sonarEnabled)
            return bc.buffer()
        }

        /**
         * Long, so the full unsigned 32-bit range written by putU32 fits without going negative.
         */
        var flightTime = 0L

        var rcType = 0

        var rcRssi = 0

        var flightMode = 0

        var flightStatus = 0

        var diffAge = 0

        var headingAccuracy = 0

        var sensorState = 0

        var stationId = 0

        var satelliteNumber = 0

        var satelliteAccuracy = 0

        var homeLongitude = 0

        var homeLatitude = 0

        var longitude = 0

        var latitude = 0

        var height = 0

        var heading = 0

        var groundSpeed = 0

        var downSpeed = 0

        var voltage = 520

        var absoluteHeight = 0

        var rtcm = 0

        var fixMode = 0

        var sonarEnabled = 0

    }
}
