/*
 * Defines the fixed set of area units, formatted with two fraction digits, and remembers which one
 * the user picked. Each factor is how many of that unit make one square metre; for MU it is
 * 1/666.67, so 1000 m² × 0.0015 gives 1.5 mu. init reads the saved id from the shared preferences
 * and loads every unit's localised symbol and name; until then, symbol and name are both the
 * literal symbol passed in. save stores only known ids and then re-runs init, so getDefault
 * changes at once.
 */
package com.dorravia.support.unit

import android.content.Context

/**
 * Area units; the standard unit is the square metre. The default is the user's choice (mu until one
 * is saved).
 */
class AreaUnits private constructor(id: String, factor: Double, symbolRes: Int, nameRes: Int, symbol: String) :
    Unit(id, symbol, symbol, factor, symbolRes, nameRes, 2) {

    companion object {
        @JvmField val M2 = AreaUnits("m2", 1.0, R.string.unit_area_m2, R.string.unit_area_m2_name, "m²")
        @JvmField val MU = AreaUnits("mu", 1 / 666.6666666666666, R.string.unit_area_mu, R.string.unit_area_mu_name, "亩")
        @JvmField val HA = AreaUnits("ha", 1e-4, R.string.unit_area_ha, R.string.unit_area_ha_name, "ha")
        @JvmField val ARE = AreaUnits("are", 1e-2, R.string.unit_area_are, R.string.unit_area_are_name, "a")
        @JvmField val ACRE = AreaUnits("acre", 1 / 4046.8564224, R.string.unit_area_acre, R.string.unit_area_acre_name, "ac")
        @JvmField val CM2 = AreaUnits("cm2", 1e4, R.string.unit_area_cm2, R.string.unit_area_cm2_name, "cm²")
        @JvmField val DM2 = AreaUnits("dm2", 1e2, R.string.unit_area_dm2, R.string.unit_area_dm2_name, "dm²")
        @JvmField val FT2 = AreaUnits("ft2", 1 / 0.09290304, R.string.unit_area_ft2, R.string.unit_area_ft2_name, "ft²")
        @JvmField val KM2 = AreaUnits("km2", 1e-6, R.string.unit_area_km2, R.string.unit_area_km2_name, "km²")
        @JvmField val MI2 = AreaUnits("mi2", 1 / 2589988.110336, R.string.unit_area_mi2, R.string.unit_area_mi2_name, "mi²")

        private const val KEY = "area"
        private val ALL = arrayOf(M2, MU, HA, ARE, ACRE, CM2, DM2, FT2, KM2, MI2)
        /**
         * Holds MU until init runs; getDefault returns it without reading preferences.
         */
        private var default: AreaUnits = MU

        @JvmStatic
        fun init(context: Context) {
            default = loadDefault(context, KEY, MU, *ALL)
        }

        @JvmStatic
        fun save(context: Context?, id: String?) {
            if (context != null && saveDefault(context, KEY, id, *ALL)) init(context)
        }

        @JvmStatic
        fun getDefault(): AreaUnits = default

        /**
         * The cast is unchecked, so the T the caller chooses decides what type the result is used
         * as.
         */
        @JvmStatic
        @JvmName("getDefaultAs")
        @Suppress("UNCHECKED_CAST")
        fun <T : Unit> getDefault(): T = default as T
    }
}
