/*
 * Flags a pack's maximum voltage as dangerous using three bands: above 26.5 it is dangerous below
 * 44.4, above 17.5 below 22.2, and above 9 up to 14.8; anything else is false.
 */
package com.ralranix.agri.operation.component.uav.util

object BatteryUtils {

    /**
     * 判断电池电压是否异常
     */
    fun isVoltageDangerous(cellMaxVoltage: Double): Boolean {
        return if (cellMaxVoltage > 26.5) {
            cellMaxVoltage < 43.8 || cellMaxVoltage < 44.4
        } else if (cellMaxVoltage > 17.5) {
            cellMaxVoltage < 21.9 || cellMaxVoltage < 22.2
        } else if (cellMaxVoltage > 9) {
            cellMaxVoltage <= 14.6 || cellMaxVoltage <= 14.8
        } else {
            false
        }
    }

}
