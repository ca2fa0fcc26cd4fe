/*
 * Stores dosage bounds in standard units and exposes them in the local unit through
 * Units.sprayDosage. Above 10, the local minimum rounds up and the local maximum rounds down to
 * multiples of ten, which narrows the range.
 */
package com.ralranix.agri.operation.component.route.model.build

import com.ralranix.agri.operation.component.route.option.v5.Units
import kotlin.math.ceil
import kotlin.math.floor

class DosageRange {
    var maxDosage = 0.0
    var minDosage = 0.0
    val localMinDosage: Double
        get() {
            val minDosage = Units.sprayDosage.toLocal(minDosage)
            return roundUpMin(minDosage)
        }
    val localMaxDosage: Double
        get() {
            val maxDosage = Units.sprayDosage.toLocal(maxDosage)
            return roundDownMax(maxDosage)
        }

    fun roundDownMax(value: Double): Double {
        var v = value
        // Values at or below 10 pass unchanged. Here 47.3 becomes 40, while roundUpMin turns it
        // into 50.
        if (v > 10) {
            v = (floor(v / 10.0) * 10).toInt().toDouble()
        }
        return v
    }

    fun roundUpMin(value: Double): Double {
        var v = value
        if (v > 10) {
            v = (ceil(v / 10.0) * 10).toInt().toDouble()
        }
        return v
    }


}
