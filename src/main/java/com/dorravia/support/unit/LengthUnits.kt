/*
 * Defines the fixed set of length units, formatted with one fraction digit, and remembers the
 * user's pick. Factors count units per metre: FT is 1/0.3048, about 3.2808, so 10 m gives about
 * 32.8 ft. init loads the saved id and every unit's localised text; save keeps only known ids and
 * then re-runs init.
 */
package com.dorravia.support.unit

import android.content.Context

/**
 * Length units; the standard unit is the metre. The default is the user's choice (metre until one
 * is saved).
 */
class LengthUnits private constructor(id: String, factor: Double, symbolRes: Int, nameRes: Int, symbol: String) :
    Unit(id, symbol, symbol, factor, symbolRes, nameRes, 1) {

    companion object {
        @JvmField val M = LengthUnits("m", 1.0, R.string.unit_length_m, R.string.unit_length_m_name, "m")
        @JvmField val CM = LengthUnits("cm", 100.0, R.string.unit_length_cm, R.string.unit_length_cm_name, "cm")
        @JvmField val DM = LengthUnits("dm", 10.0, R.string.unit_length_dm, R.string.unit_length_dm_name, "dm")
        @JvmField val KM = LengthUnits("km", 1e-3, R.string.unit_length_km, R.string.unit_length_km_name, "km")
        @JvmField val FT = LengthUnits("ft", 1 / 0.3048, R.string.unit_length_ft, R.string.unit_length_ft_name, "ft")
        @JvmField val YD = LengthUnits("yd", 1 / 0.9144, R.string.unit_length_yd, R.string.unit_length_yd_name, "yd")

        private const val KEY = "length"
        private val ALL = arrayOf(M, CM, DM, KM, FT, YD)
        /**
         * Holds M until init runs.
         */
        private var default: LengthUnits = M

        @JvmStatic
        fun init(context: Context) {
            default = loadDefault(context, KEY, M, *ALL)
        }

        @JvmStatic
        fun save(context: Context?, id: String?) {
            // An unknown or null id, or a null context, leaves both the stored value and the
            // default unchanged.
            if (context != null && saveDefault(context, KEY, id, *ALL)) init(context)
        }

        @JvmStatic
        fun getDefault(): LengthUnits = default

        @JvmStatic
        @JvmName("getDefaultAs")
        @Suppress("UNCHECKED_CAST")
        fun <T : Unit> getDefault(): T = default as T
    }
}
