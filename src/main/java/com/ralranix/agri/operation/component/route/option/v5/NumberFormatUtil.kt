/*
 * Formats numbers as strings without grouping, reusing cached NumberFormat instances indexed by
 * fraction-digit count: one array caps the digits, the other also pads to them. decimal clamps the
 * requested count into 0 until maxFraction, and setMaxFraction rebuilds both arrays; all of this
 * state is shared through the object.
 */
package com.ralranix.agri.operation.component.route.option.v5

import java.text.DecimalFormat
import java.text.NumberFormat
import kotlin.math.max
import kotlin.math.min

object NumberFormatUtil {

    private var maxFraction = 7
    private var fractionFormats = Array(7) {
        DecimalFormat.getNumberInstance().apply {
            isGroupingUsed = false
            maximumFractionDigits = it
        }
    }
    private var fixedFractionFormats = Array(maxFraction) {
        DecimalFormat.getNumberInstance().apply {
            isGroupingUsed = false
            maximumFractionDigits = it
            minimumFractionDigits = it
        }
    }

    fun setMaxFraction(maxFraction: Int) {
        this.maxFraction = maxFraction
        fractionFormats = Array(maxFraction) {
            DecimalFormat.getNumberInstance().apply {
                isGroupingUsed = false
                maximumFractionDigits = it
            }
        }
        fixedFractionFormats = Array(maxFraction) {
            DecimalFormat.getNumberInstance().apply {
                isGroupingUsed = false
                maximumFractionDigits = it
                minimumFractionDigits = it
            }
        }
    }

    fun decimal(number: Number, fraction: Int = 1, fractionFixed: Boolean = false): String {
        // With maxFraction 7, a fraction of 9 clamps to 6 and -2 clamps to 0; decimal(2, 2, true)
        // gives "2.00" where decimal(2, 2) gives "2".
        val f = max(min(fraction, maxFraction - 1), 0)
        return if (fractionFixed) {
            fixedFractionFormats[f].format(number)
        } else {
            fractionFormats[f].format(number)
        }
    }
}
