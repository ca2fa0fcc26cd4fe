package com.ralranix.agri.common.utils

import java.util.Locale

/**
 * Formats a number with a fixed count of decimals (f0 to f7), rounding half up, with '.' as the
 * decimal point whatever the locale. f2c keeps two decimals but drops trailing zeros.
 */
object FloatFormat {
    private fun format(value: Number, decimals: Int): String =
        java.math.BigDecimal(value.toDouble().let { if (it.isNaN() || it.isInfinite()) 0.0 else it }.toString())
            .setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString()

    @JvmStatic
    fun f0(value: Number): String = format(value, 0)

    @JvmStatic
    fun f1(value: Number): String = format(value, 1)

    @JvmStatic
    fun f2(value: Number): String = format(value, 2)

    @JvmStatic
    fun f3(value: Number): String = format(value, 3)

    @JvmStatic
    fun f7(value: Number): String = format(value, 7)

    @JvmStatic
    fun f2c(value: Number): String {
        val text = format(value, 2)
        return if (text.contains('.')) text.trimEnd('0').trimEnd('.') else text
    }

    @JvmStatic
    fun format(pattern: String, value: Number): String = String.format(Locale.US, pattern, value)
}
