/*
 * Converts spray dosage between a fixed standard unit of millilitres per square metre and a
 * user-chosen volume-per-area unit, and formats values for display. The constructor sets the local
 * unit through setUserUnit, which can be called again later. Every later conversion, formatting
 * call and getSymbol then uses the newest unit.
 */
package com.ralranix.agri.operation.component.route.model.build

import com.dorravia.support.unit.APerBUnit
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.Unit
import com.dorravia.support.unit.VolumeUnits

import java.text.DecimalFormat
import java.text.NumberFormat

class DosageUnit(volumeUnit: Unit, areaUnit: Unit) {
    lateinit var localUnit: APerBUnit
        private set
    val standardUnit: APerBUnit = APerBUnit(VolumeUnits.ML, AreaUnits.M2)
    /**
     * Starts as the default-locale number format. setFormatter replaces it for both format
     * methods, and getRoundFormat returns this same instance.
     */
    private var formatter: NumberFormat = DecimalFormat
            .getNumberInstance()

    fun fromLocal(localDosage: Double): Double {
        return standardUnit.convertFrom(localDosage, localUnit)
    }

    fun toLocal(standardDosage: Double): Double {
        return standardUnit.convertTo(standardDosage, localUnit)
    }

    fun formatLocal(localDosage: Double): String {
        return formatter.format(localDosage)
    }

    fun formatStandard(standardDosage: Double): String {
        return formatter.format(toLocal(standardDosage))
    }

    fun getRoundFormat(): NumberFormat {
        return formatter
    }

    fun setFormatter(formatter: NumberFormat) {
        this.formatter = formatter
    }

    fun getSymbol(): String {
        return localUnit.getSymbol()
    }

    fun setUserUnit(volumeUnit: Unit, areaUnit: Unit) {
        localUnit = APerBUnit(volumeUnit, areaUnit)
    }

    init {
        setUserUnit(volumeUnit, areaUnit)
    }
}
