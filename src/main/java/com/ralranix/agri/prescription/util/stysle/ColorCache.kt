/*
 * Holds a list of colors by index and falls back to white for any index outside the list.
 */
package com.ralranix.agri.prescription.util.stysle

import android.graphics.Color

open class ColorCache {
    var cacheColor: MutableList<Int> = mutableListOf(Color.WHITE)
    var cacheEnable = false

    fun getCacheColor(colorIndex: Int): Int {
        return if (cacheColor.isNotEmpty()&&colorIndex<cacheColor.size) {
            cacheColor[colorIndex]
        } else {
            Color.WHITE
        }
    }

    fun setCacheColor(colorIndex: Int,color: Int) {
        // add inserts the color and shifts later entries; an index past the size throws.
        cacheColor.add(colorIndex,color)
    }
}
