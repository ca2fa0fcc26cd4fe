package com.dorravia.support.unit.base

/**
 * The fixed metre and kilometre, for texts that pick their unit by the size of the value rather
 * than by the user's choice.
 */
object LengthUnits {
    @JvmField
    val M = Unit("m", "m", "m", 1.0)

    @JvmField
    val KM = Unit("km", "km", "km", 1e-3)

    @JvmStatic
    fun getM(): Unit = M

    @JvmStatic
    fun getKM(): Unit = KM
}
