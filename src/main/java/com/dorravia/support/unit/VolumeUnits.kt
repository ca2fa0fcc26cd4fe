/*
 * Holds the two volume units and the one used as default. init reads the default from saved
 * settings, and save calls init again only when saveDefault returns true. Until init runs,
 * getDefault returns L.
 */
package com.dorravia.support.unit

import android.content.Context

/**
 * Volume units; the standard unit is the litre, also the default until another is saved.
 */
class VolumeUnits private constructor(id: String, factor: Double, symbolRes: Int, nameRes: Int, symbol: String) :
    Unit(id, symbol, symbol, factor, symbolRes, nameRes, 2) {

    companion object {
        @JvmField val L = VolumeUnits("l", 1.0, R.string.unit_volume_l, R.string.unit_volume_l_name, "L")
        @JvmField val ML = VolumeUnits("ml", 1000.0, R.string.unit_volume_ml, R.string.unit_volume_ml_name, "mL")

        private const val KEY = "volume"
        private val ALL = arrayOf(L, ML)
        private var default: VolumeUnits = L

        @JvmStatic
        fun init(context: Context) {
            default = loadDefault(context, KEY, L, *ALL)
        }

        @JvmStatic
        fun save(context: Context?, id: String?) {
            // With a null context, nothing is saved and the default stays as it is.
            if (context != null && saveDefault(context, KEY, id, *ALL)) init(context)
        }

        @JvmStatic
        fun getDefault(): VolumeUnits = default

        /**
         * The cast is unchecked. A T that VolumeUnits does not extend fails with
         * ClassCastException at the call site.
         */
        @JvmStatic
        @JvmName("getDefaultAs")
        @Suppress("UNCHECKED_CAST")
        fun <T : Unit> getDefault(): T = default as T
    }
}
