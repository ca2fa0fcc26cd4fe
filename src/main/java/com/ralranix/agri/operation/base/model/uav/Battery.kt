/*
 * Holds the last known state of one battery, copied from a BatteryStatus by update. Besides
 * copying, update rescales voltage and charge and takes the cell count, spec code and temperature
 * sensor count from bit fields of version. The cell voltage and temperature arrays hold 16 and 4
 * slots. The model name and cell number are read back from version, and the companion decodes lock
 * state from bits of the status word.
 */
package com.ralranix.agri.operation.base.model.uav

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus

class Battery {
    //电池模块id
    var moduleVersion: Long = 0
    //电池是否安装(插入通讯板) 0:未安装 1:已安装
    var moduleStatus = 0// bit0
    //电池类型 0：未知 1：智能电池 2：普通电池
    var batteryType: Int = 0
    // * 电池电压 dV
    var voltage = 0.0
    // * 电池型号
    var version = 0

    // * 产品设计容量 单位 mAh
    var designCapacity: Long = 0
    // * 电池剩余容量 单位 mAh
    var realCapacity: Long = 0
    // * 电池状态
    var status: Long = 0
    // * 电池电流 单位 mA
    var current = 0
    // * 各节电池电压 单位 mV
    var cellVoltage = IntArray(12 + 4)
    // * 电池串数
    var cellCount = 12
    // * 保留 电池系列规格码 0x00:D 0x10:L 0x20 H
    var cellSpec = 0
    //电芯温度 单位：0.1摄氏度
    var cellTemperatures = IntArray(2 + 2)
    //电芯温度传感器个数
    var cellTemperatureCount = 2

    //电池PCB板温度 单位：压缩值范围0~200
    var pcbTemperature = 0
    //MOS管温度 单位：压缩值范围0~200
    var mosTemperature = 0

    // * 电池百分比 - 0.1%
    var soc = 0.0
    // * 电池循环次数
    var cycleTimes = 0
    //本周期过放次数
    var overDsgCount = 0

    /**
     * Same value as version; modelString compares it whole against the MODEL constants.
     */
    val model: Int
        get() = version

    val isSmartBattery: Boolean
        get() = batteryType == TYPE_SMART

    /**
     * Bits 8 to 15 of version, the same value update stores in cellCount; for 0xC01 this gives
     * 0x0C, which is 12.
     */
    val cellNumber: Int
        get() = version shr 8 and 0xFF
    /**
     * Wall-clock milliseconds of the last update; stays 0 until update runs with non-null data.
     */
    var updateTime: Long = 0
    var remainTime: Long = 0

    var sn: String? = null
    var fcId: String? = null

    /**
     * Null input leaves every field unchanged. version is assigned before the lines that derive
     * cellCount, cellSpec and cellTemperatureCount, because those lines read the field, not data.
     */
    fun update(data: BatteryStatus?) {
        if (data == null) {
            return
        }
        moduleStatus = data.moduleStatus
        batteryType = data.batteryType
        // Stored scaled down by ten: a raw 504 becomes 50.4.
        voltage = (data.voltage / 10.0)
        version = data.version
        cellCount = version shr 8 and 0xFF
        // Bits 4 and 5 of version: 0xC13 shifted right by 4 is 0xC1, and masking with 3 gives 1.
        cellSpec = version shr 4 and 0x3
        cellTemperatureCount = getCellTempCount(version)
        designCapacity = data.designCapacity
        realCapacity = data.realCapacity
        status = data.status
        current = data.current
        remainTime = data.remainTime
        // Copies the whole source array into the fixed arrays. A source longer than 4 temperatures
        // or 16 voltages throws IndexOutOfBoundsException. A shorter one leaves the remaining
        // slots holding values from earlier updates.
        System.arraycopy(data.cellTemps, 0, cellTemperatures, 0, data.cellTemps.size)
        mosTemperature = data.mosTemp
        pcbTemperature = data.pcbTemp
        overDsgCount = data.overDsgCount
        System.arraycopy(data.cellVoltage, 0, cellVoltage, 0, data.cellVoltage.size)
        // soc is kept as a percent with one decimal: a raw 875 becomes 87.5.
        soc = (data.soc / 10.0)
        cycleTimes = data.cycleTimes
        updateTime = System.currentTimeMillis()
    }

    val modelString: String
        get() {
            // A model is named only when the whole version matches a constant. Any other value
            // gives the localized unknown text with the version in hex appended.
            return when (model) {
                MODEL_B6360 -> "B6360"
                MODEL_B12710 -> "B12710"
                MODEL_B12800 -> "B12800"
                MODEL_B12440 -> "B12440"
                MODEL_B12620 -> "B12620"
                MODEL_B12620Q -> "B12620Q"
                MODEL_B12800Q -> "B12800Q"
                MODEL_B13860S -> "B13860S"
                else -> Res.getString(R.string.common_unknown) + "(" + HexString.valueOf(
                    version
                ) + ")"
            }
        }
    //Bit6-7  00：电芯温度传感器个数为 2 01：电芯温度传感器个数为 3 10：电芯温度传感器个数为 4 11：电芯温度
    fun getCellTempCount(version: Int): Int {
        // Bits 6 and 7 of version choose the count: 1 gives 3, 2 gives 4, and both 0 and 3 give 2.
        // For 0xD65, shifting right by 6 gives 0x35, whose low two bits are 1, so the count is 3.
        return when ((version shr 6) and 0x3) {
            1->3
            2->4
           else -> 2
        }
    }

    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_SMART = 1
        const val TYPE_GENERAL = 2
        const val MODEL_B6360 = 0x0601
        const val MODEL_B12710 = 0xC01
        const val MODEL_B12800 = 0xC04
        const val MODEL_B12440 = 0xC02
        const val MODEL_B12620 = 0xC03
        const val MODEL_B12620Q = 0xC13
        const val MODEL_B12800Q = 0xC14
        const val MODEL_B13860S = 0xD65
        /**
         * 32 is bit 5 alone; 48 is bits 4 and 5 together, the same value as the private cell
         * temperature error mask.
         */
        const val FLAG_CELL_TEMP_HIGH: Long = 32
        const val FLAG_CELL_TEMP_ERR: Long = 48
        const val MASK_CELL_TEMP = FLAG_CELL_TEMP_ERR

        // 电池状态标志位
        private const val flag_cell_low_voltage = 1L shl 0 //!< 电芯电压低
        /**
         * These status bit masks are private, and of them only the self-locked and cloud-locked
         * bits are read, through checkFlag.
         */
        private const val flag_over_current____ = 1L shl 1 //!< 充放电流过大
        private const val flag_heating_________ = 1L shl 3 //!< 加热标志
        private const val flag_low_capacity____ = 1L shl 2 //!< 低电量
        private const val flag_limit_switch____ = 1L shl 8 //!< 电池插拔
        private const val flag_bms_fault_______ = 1L shl 10 //!< BMS 通信故障
        private const val flag_boot_fault______ = 1L shl 9 //!< BMS Boot 复位
        private const val flag_flash_fault_____ = 1L shl 11 //!< BMS Flash 故障
        private const val flag_time_no_sync____ = 1L shl 13 //!< 未校时
        private const val flag_extend_rtc______ = 1L shl 12 //!< Extend RTC故障
        private const val flag_pcb_temp_high___ = 1L shl 7 //!< pcb 温度高
        private const val flag_pcb_temp_low____ = 1L shl 6 //!< pcb 温度低
        private const val flag_cell_temp_high__ = 1L shl 5 //!< 电芯温度高
        private const val flag_cell_temp_low___ = 1L shl 4 //!< 电芯温度低
        private const val flag_cell_temp_err___ = flag_cell_temp_high__ or flag_cell_temp_low___ //!< 电芯温度异常
        private const val flag_lost_comm_______ = 1L shl 25 //!< 中断通信

        private const val flag_cell_fault______ = 1L shl 14 //!< 有电芯异常无法自动均衡
        private const val flag_current_direct__ = 1L shl 26 //!< 电池电流标志(方向)
        private const val flag_forced_landing__ = 1L shl 15 //!< P3B24 时为强制降落的标志 P2A 时为强制上锁
        private const val flag_cloud_locked____ = 1L shl 20 //!< 被云平台上锁
        private const val flag_self_locked_____ = 1L shl 19 //!< 被自检功能上锁
        private const val flag_cell_alarm______ = 1L shl 18 //!< 电芯温差告警
        private const val flag_cell_over_voltage = 1L shl 16 //!< 电芯过压
        private const val flag_over_discharge__ = 1L shl 17 //!< 电芯过放
        private const val flag_charge_switch___ = 1L shl 24 //!< 充电使能
        private const val flag_discharge_switch = 1L shl 25 //!< 放电使能
        private const val flag_pcb_temp_err____ = flag_pcb_temp_high___ or flag_pcb_temp_low____ //!< pcb 温度异常
        private const val flag_pre_heat________ = 1L shl 26 //!< 预加热
        private const val flag_protected_______ = 1L shl 24 //!< 电池保护(禁止充电)
        private const val flag_full_charged____ = 1L shl 27 //!< 电池已充满
        private const val flag_chg_over_current = 1L shl 27 //!< 充电电流过大

        /**
         * 是否已锁定
         */
        fun isLocked(status: Long): Boolean {
            // True when bit 19 or bit 20 of status is set; a status of 0x80000 has only bit 19 set
            // and counts as locked.
            return isSelfLocked(status) || isCloudLocked(status)
        }

        /**
         * 是否被自检上锁
         */
        fun isSelfLocked(status: Long): Boolean {
            return checkFlag(status, flag_self_locked_____)
        }

        /**
         * 是否被云平台上锁
         */
        fun isCloudLocked(status: Long): Boolean {
            return checkFlag(status, flag_cloud_locked____)
        }

        private fun checkFlag(value: Long, flag: Long): Boolean {
            // The infix and binds tighter than ==, so this is true only when every bit of flag is
            // also set in value.
            return value and flag == flag
        }
    }
}
