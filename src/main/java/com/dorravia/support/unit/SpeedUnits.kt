/*
 * Defines the fixed set of speed units, formatted with one fraction digit, and remembers the
 * user's pick. Factors count units per metre per second: KMPH is 3.6, so 5 m/s shows as 18 km/h,
 * and MPH is 3600/1609.344, about 2.237. init loads the saved id and localised text; save persists
 * only known ids and then re-runs init.
 */
package com.dorravia.support.unit

import android.content.Context

/**
 * Speed units; the standard unit is the metre per second, also the default until another is saved.
 */
class SpeedUnits private constructor(id: String, factor: Double, symbolRes: Int, nameRes: Int, symbol: String) :
    Unit(id, symbol, symbol, factor, symbolRes, nameRes, 1) {

    companion object {
        @JvmField val MPS = SpeedUnits("mps", 1.0, R.string.unit_speed_mps, R.string.unit_speed_mps_name, "m/s")
        @JvmField val KMPH = SpeedUnits("kmph", 3.6, R.string.unit_speed_kmph, R.string.unit_speed_kmph_name, "km/h")
        @JvmField val MPH = SpeedUnits("mph", 3600 / 1609.344, R.string.unit_speed_mph, R.string.unit_speed_mph_name, "mph")

        private const val KEY = "speed"
        private val ALL = arrayOf(MPS, KMPH, MPH)
        private var default: SpeedUnits = MPS

        @JvmStatic
        fun init(context: Context) {
            default = loadDefault(context, KEY, MPS, *ALL)
        }

        @JvmStatic
        fun save(context: Context?, id: String?) {
            if (context != null && saveDefault(context, KEY, id, *ALL)) init(context)
        }

        @JvmStatic
        fun getDefault(): SpeedUnits = default

        @JvmStatic
        @JvmName("getDefaultAs")
        @Suppress("UNCHECKED_CAST")
        fun <T : Unit> getDefault(): T = default as T
    }
}
