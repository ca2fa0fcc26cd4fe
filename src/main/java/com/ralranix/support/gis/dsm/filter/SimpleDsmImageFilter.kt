package com.ralranix.support.gis.dsm.filter

import com.ralranix.support.gis.dsm.DSMRenderer

/**
 * Colours elevations from blue (min) through green to red (max), with the given alpha; samples
 * without data (NaN, or below -9000 m) stay transparent.
 */
class SimpleDsmImageFilter(
    private val min: Float = 0f,
    private val max: Float = 100f,
    private val alpha: Int = 255
) : DSMRenderer.Filter {

    override fun filter(data: FloatArray, width: Int, height: Int): IntArray {
        val out = IntArray(width * height)
        val range = if (max > min) max - min else 1f
        for (i in 0 until minOf(out.size, data.size)) {
            val alt = data[i]
            if (alt.isNaN() || alt < NO_DATA) continue
            out[i] = color(((alt - min) / range).coerceIn(0f, 1f))
        }
        return out
    }

    /** 0 blue, 0.5 green, 1 red. */
    private fun color(t: Float): Int {
        val r: Int
        val g: Int
        val b: Int
        if (t < 0.5f) {
            g = (t * 2 * 255).toInt()
            b = 255 - g
            r = 0
        } else {
            r = ((t - 0.5f) * 2 * 255).toInt()
            g = 255 - r
            b = 0
        }
        return (alpha.coerceIn(0, 255) shl 24) or (r shl 16) or (g shl 8) or b
    }

    companion object {
        const val NO_DATA = -9000f
    }
}
