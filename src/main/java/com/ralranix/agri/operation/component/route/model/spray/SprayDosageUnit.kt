/*
 * Converts spray dosages between a fixed standard unit, millilitres per square metre, and a
 * user-selected APerBUnit, and formats them as whole numbers without grouping separators.
 */
package com.ralranix.agri.operation.component.route.model.spray

import com.dorravia.support.unit.APerBUnit
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.VolumeUnits

import java.text.DecimalFormat
import java.text.NumberFormat

class SprayDosageUnit(userUnit: APerBUnit) {
    val standardUnit = APerBUnit(VolumeUnits.ML, AreaUnits.M2)
    var userUnit = userUnit
        set(value) {
            field = value
            roundFormat = DecimalFormat.getNumberInstance()
            roundFormat.isGroupingUsed = false
            roundFormat.maximumFractionDigits = 0
        }
    lateinit var roundFormat: NumberFormat
        private set


    init {
        // Reassigning here runs the setter, which the property initializer skips; without it the
        // lateinit roundFormat would stay unset and every format call would throw.
        this.userUnit = userUnit
    }

    val symbol: String
        get() = userUnit.symbol

    /**
     * Converts first and then rounds, so a converted value of 12.6 prints as "13".
     */
    fun formatStandardToUser(standardDosage: Double): String {
        return roundFormat.format(convert(standardDosage))
    }

    fun format(userDosage: Double): String {
        return roundFormat.format(userDosage)
    }

    fun convert(standardDosage: Double): Double {
        return standardUnit.convertTo(standardDosage, userUnit)
    }

    fun convertFromUserDosage(userDosage: Double): Double {
        return standardUnit.convertFrom(userDosage, userUnit)
    }
}
