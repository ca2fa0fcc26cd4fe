/*
 * Mutable holder for an ACS2 device's IP address, identity, modes, station, battery, position and
 * online flag. Its toString prints every field.
 */
package com.ralranix.agri.mapping.rover.model

import java.util.Arrays

open class ACS2Device {
    /**
     * Four bytes, zero-filled until set; Arrays.toString prints them as signed numbers, so an
     * octet of 192 shows as -64.
     */
    var ip = ByteArray(4)
    var deviceType = 0
    var name: String = ""
    var sn: String = ""
    var workMode = 0
    var fixMode = 0
    var collectType = 0
    var stationId = 0
    var battery = 0
    var latitude = 0f
    var longitude = 0f
    var altitude = 0f
    var isOnLine = false
    override fun toString(): String {
        return "ACS2Device(ip=${Arrays.toString(ip)}, deviceType=$deviceType, name='$name', sn='$sn', workMode=$workMode, fixMode=$fixMode, collectType=$collectType, stationId=$stationId, battery=$battery, latitude=$latitude, longitude=$longitude, altitude=$altitude, isOnLine=$isOnLine)"
    }

}
