/*
 * Estimates how long a UAV can still fly from its battery state, capped at a fixed maximum. A
 * two-level lookup table is filled once, when the object is first used. It maps a device model
 * string from UavModelUtil to a per-battery table of base flight times. getAvailableFlightTime
 * scales the matched time by FACTOR and then by the state of charge above MIN_SOC. Non-smart
 * batteries and unmatched models fall back to DEFAULT_MAX_TIME, and the tethered debug flag
 * replaces the result entirely.
 */
package com.ralranix.agri.operation.component.route.route

import android.util.Log
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import kotlin.math.max
import kotlin.math.min

object BatteryOfFlightTime {

    /**
     * State of charge at or below which the estimate reaches zero; the remaining 25 to 100 range
     * is spread linearly over the full flight time.
     */
    private var MIN_SOC = 25.0
    // 飞行时间不超过该时间
    private var DEFAULT_MAX_TIME = 900.0
    /**
     * Returned instead of the computed limit when AppConfig.DEBUG.DEV_TETHERED is set.
     */
    private var MAX_FLIGHT_TIME_DEBUG = 24 * 60 * 60.0

    /**
     * Multiplier applied to every matched table entry before the charge scaling, so an entry of
     * 600 becomes 750.
     */
    private var FACTOR = 1.25

    /**
     * Must stay declared above the init block: object properties initialize in textual order, so
     * initTable would otherwise run before this table exists.
     */
    private val table: UavFlightTimeTable = UavFlightTimeTable()

    init {
        initTable()
    }

    fun getAvailableFlightTime(uav: Uav): Double {
        val battery = uav.batteryData
        val availableFlightTime = if (battery.isSmartBattery) {
            val batteryModel = battery.model

            // Throws if the UAV has no serial number; the model string derived from it is the key
            // into the outer table.
            val deviceModel = UavModelUtil.getModel(uav.sn!!)

            Log.d("DEBUG", "无人机型号: $deviceModel")
            Log.d("DEBUG", "电池型号: ${battery.modelString}($batteryModel)")

            var availableFlightTime = DEFAULT_MAX_TIME

            // A missing model or battery entry only logs a warning and keeps DEFAULT_MAX_TIME as
            // the full-charge time.
            getTables()[deviceModel]?.let {
                it[batteryModel]?.let { flightTime ->
                    availableFlightTime = flightTime * 1.0 * FACTOR
                } ?: let {
                    Log.w("DEBUG", "没有匹配的电池型号")
                }
            } ?: let {
                Log.w("DEBUG", "没有匹配的机型表")
            }

            // Linear scaling of the charge above MIN_SOC: an entry of 600 becomes 750 after
            // FACTOR, and soc 70 yields (70 - 25) / (75 / 750) = 450, while soc 100 yields the
            // whole 750.
            val percent = battery.soc
            (percent - MIN_SOC) / ((100 - MIN_SOC) / availableFlightTime)
        } else {
            DEFAULT_MAX_TIME
        }

        // Clamps into 0..DEFAULT_MAX_TIME: a soc below 25 gives a negative value and becomes 0,
        // and a full-charge 750 stays 750 because it is under 900.
        val limit = min(DEFAULT_MAX_TIME, max(availableFlightTime, 0.0))

        return if (AppConfig.DEBUG.DEV_TETHERED) {
            MAX_FLIGHT_TIME_DEBUG
        } else {
            limit
        }
    }

    private fun getTables(): UavFlightTimeTable {
        return table
    }

    /**
     * Each key receives its own freshly built battery table; several keys get identical entries by
     * calling the same builder.
     */
    private fun initTable() = with(table) {
        clear()

        set("21", init_P20_2019())
        set("55", init_P30_2019())

        set("2161", init_P20_2019())
        set("5512", init_P30_2019())
        set("5521", init_P30_2019())

        set("7711", init_XP_2020())
    }

    /**
     * Battery tables store a minute count times 60, keyed by the integer battery model code read
     * from the battery data.
     */
    private fun init_P10_2018(): BatteryFlightTimeTable {
        return BatteryFlightTimeTable("P10_2018").apply {
            set(3073, 11.0 * 60.0)
            set(3074, 7.0 * 60.0)
            set(3075, 9.8 * 60.0)
            set(3076, 12.3 * 60.0)
            set(3091, 9.8 * 60.0)
            set(3092, 12.3 * 60.0)
        }
    }

    private fun init_P20_2018(): BatteryFlightTimeTable {
        return BatteryFlightTimeTable("P20_2018").apply {
            set(3073, 11.0 * 60.0)
            set(3074, 7.0 * 60.0)
            set(3075, 10.0 * 60.0)
            set(3076, 12.5 * 60.0)
            set(3091, 10.0 * 60.0)
            set(3092, 12.5 * 60.0)
        }
    }

    private fun init_P30_2018(): BatteryFlightTimeTable {
        return BatteryFlightTimeTable("P30_2018").apply {
            set(3073, 7.0 * 60.0)
            set(3074, 4.0 * 60.0)
            set(3075, 6.0 * 60.0)
            set(3076, 10.0 * 60.0)
            set(3091, 6.0 * 60.0)
            set(3092, 10.0 * 60.0)
        }
    }

    private fun init_P20_2019(): BatteryFlightTimeTable {
        return BatteryFlightTimeTable("P20_2018").apply {
            set(3073, 11.0 * 60.0)
            set(3074, 7.0 * 60.0)
            set(3075, 10.0 * 60.0)
            set(3076, 12.5 * 60.0)
            set(3091, 10.0 * 60.0)
            set(3092, 12.5 * 60.0)
        }
    }

    private fun init_P30_2019(): BatteryFlightTimeTable {
        return BatteryFlightTimeTable("P30_2018").apply {
            set(3073, 7.0 * 60.0)
            set(3074, 4.0 * 60.0)
            set(3075, 6.0 * 60.0)
            set(3076, 10.0 * 60.0)
            set(3091, 6.0 * 60.0)
            set(3092, 10.0 * 60.0)
        }
    }

    private fun init_XP_2020(): BatteryFlightTimeTable {
        return BatteryFlightTimeTable("XP_2020").apply {
            set(3073, 7.0 * 60.0)
            set(3074, 4.0 * 60.0)
            set(3075, 6.0 * 60.0)
            set(3076, 10.0 * 60.0)
            set(3091, 6.0 * 60.0)
            set(3092, 10.0 * 60.0)
            set(3429, 10.0 * 60.0)
        }
    }

    /**
     * Outer map keyed by device model string; a later set for the same key replaces the earlier
     * table.
     */
    class UavFlightTimeTable {
        val table: HashMap<String, BatteryFlightTimeTable> = HashMap()

        fun clear() {
            table.clear()
        }

        operator fun set(uavModel: String, batteryFlightTime: BatteryFlightTimeTable) {
            table[uavModel] = batteryFlightTime
        }

        operator fun get(uavModel: String): BatteryFlightTimeTable? {
            return table[uavModel]
        }
    }

    /**
     * Inner map from battery model code to base flight time; get returns null for unknown codes,
     * which the caller treats as a miss.
     */
    class BatteryFlightTimeTable(var name: String) {
        val table: HashMap<Int, Double> = HashMap()

        fun clear() {
            table.clear()
        }

        fun set(battery: Int, flightTime: Double) {
            table[battery] = flightTime
        }

        operator fun get(battery: Int): Double? {
            return table[battery]
        }
    }
}
