/*
 * Models a measurement unit by its factor against a shared standard unit, so values convert
 * between units by passing through the standard.
 */
package com.dorravia.support.unit.base

open class Unit(
    val id: String,
    open var symbol: String,
    var name: String,
    val factor: Double
) {
    /**
     * Uses the id as the symbol and the name as well.
     */
    constructor(id: String, factor: Double) : this(id, id, id, factor)

    fun convertTo(value: Double, toUnit: Unit): Double {
        // Divides by this factor to reach the standard, then multiplies by the target's factor; a
        // factor of 1000 turns 2500 into 2.5.
        return value / factor * toUnit.factor
    }

    fun convertFrom(fromValue: Double, fromUnit: Unit): Double {
        return fromValue / fromUnit.factor * factor
    }

    fun convertToStandard(value: Double): Double {
        return value/factor
    }

    /**
     * Reverses convertToStandard, and a zero factor gives zero.
     */
    fun convertFromStandard(standardValue: Double): Double {
        return standardValue * factor
    }

    private fun reciprocal(input: Double): Double = 1.0 / input

    override fun toString(): String {
        return "Unit(id='$id', symbol='$symbol', name='$name', factor=$factor)"
    }

}
