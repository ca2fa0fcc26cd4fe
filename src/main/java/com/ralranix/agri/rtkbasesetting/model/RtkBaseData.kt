package com.ralranix.agri.rtkbasesetting.model

import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig

/**
 * What the base station last reported (UIUpdater copies each read into it); online while its
 * status reads are answered.
 */
class RtkBaseData {
    var online = false
    val status = Status()
    var rtkConfig = RTKConfig()
    var stationConfig = StationConfig()

    /**
     * The station's status as the pages read it: fix mode (4 = base station), position in
     * degrees, battery type, voltage (mV), current (mA, below 0 while charging), temperature
     * (0.1 °C) and cell voltages (mV).
     */
    class Status {
        var fixMode = 0
        var latitude = 0.0
        var longitude = 0.0
        var batteryType = 0
        var batteryVoltage = 0
        var batteryCurrent = 0
        var batteryTemperature = 0
        var batteryCellVoltages = IntArray(0)

        fun update(s: DeviceStatus) {
            fixMode = s.Fix_mode
            latitude = s.Latitude
            longitude = s.Longitude
            batteryType = s.Bat_Type
            batteryVoltage = s.Voltage
            batteryCurrent = s.Current
            batteryTemperature = s.Temp
            batteryCellVoltages = s.Vol.copyOf()
        }
    }
}
