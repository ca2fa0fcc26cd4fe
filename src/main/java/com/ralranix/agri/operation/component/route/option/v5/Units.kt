/*
 * Converts stored values for speed, height, spray dosage, spread dosage and area into whatever
 * default unit the unit registries currently report, and back again. Units holds one converter per
 * quantity. Each converter offers toLocal and toStandard for numbers, a symbol for labels, and
 * format, which returns a builder whose toString renders the local value. The default unit is
 * looked up again on each call, so a builder follows the default in force when it is rendered, not
 * when it was made.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.VolumeUnits

import java.text.DecimalFormat
import java.text.NumberFormat
import kotlin.math.max
import kotlin.math.min

object Units {

    /**
     * Index i holds a format allowing at most i fraction digits (0, 1 or 2), with grouping off so
     * large values print without separators.
     */
    private val floatFormats = Array(3) {
        DecimalFormat.getNumberInstance().apply {
            isGroupingUsed = false
            maximumFractionDigits = it
        }
    }

    /**
     * Clamps digits into 0..2, so 5 yields the two-digit format and -1 the zero-digit one.
     */
    fun getFloatFormat(digits: Int) =
        floatFormats[max(min(digits, floatFormats.size - 1), 0)]

    val speed = SpeedUnit()

    val height = HeightUnit()

    val sprayDosage = SprayDosageUnit()

    val spreadDosage = SpreadDosageUnit()

    val areaSize = AreaSizeUnit()

    class SpeedUnit {
        class SpeedStringBuilder(val value: Double) {
            private var symbol = false
            /**
             * One fraction digit unless fraction() is called before toString.
             */
            private var fraction = 1
            fun fraction(fraction: Int) = apply { this.fraction = fraction }
            fun symbol() = apply { symbol = true }

            /**
             * Converts from standard into the default speed unit, formats with a fresh
             * NumberFormat, then appends the symbol with no space between.
             */
            override fun toString(): String {
                val unit = SpeedUnits.getDefault()
                return NumberFormat.getNumberInstance().apply {
                    isGroupingUsed = false
                    maximumFractionDigits = fraction
                }.format(unit.convertFromStandard(value)).run { if (symbol) plus(unit.symbol) else this }
            }
        }

        fun toLocal(standardValue: Double) = SpeedUnits.getDefault().convertFromStandard(standardValue)
        fun toStandard(localValue: Double) = SpeedUnits.getDefault().convertToStandard(localValue)
        fun format(value: Double) = SpeedStringBuilder(value)
        fun symbol() = SpeedUnits.getDefault().symbol
    }

    class HeightUnit {
        class HeightStringBuilder(val value: Double) {
            private var symbol = false

            fun symbol() = apply { symbol = true }
            /**
             * The raw value is first converted through the default length unit, then rounded to
             * fraction digits by NumberFormatUtil.decimal.
             */
            fun toString(fraction: Int): String {
                val unit = LengthUnits.getDefault()
                return NumberFormatUtil.decimal(unit.convertFromStandard(value), fraction)
                    .run { if (symbol) plus(unit.symbol) else this }
            }

            /**
             * Plain toString shows one fraction digit.
             */
            override fun toString(): String = toString(1)
        }

        fun toLocal(standardValue: Double) = LengthUnits.getDefault().convertFromStandard(standardValue)
        fun toStandard(localValue: Double) = LengthUnits.getDefault().convertToStandard(localValue)
        fun format(value: Double) = HeightStringBuilder(value)
        fun symbol() = LengthUnits.getDefault().symbol
    }

    class SprayDosageUnit {
        class SprayDosageStringBuilder(private val value: Double) {
            private var showSymbol = false

            fun symbol() = apply { showSymbol = true }
            /**
             * Only the area part follows the default unit; the volume label is always mL and the
             * value gets no volume conversion.
             */
            fun toString(fraction: Int): String {
                val volumeUnit = VolumeUnits.ML
                val areaUnit = AreaUnits.getDefault()
                return NumberFormatUtil.decimal(value / areaUnit.scaleFactor, fraction)
                    .run { if (showSymbol) plus("${volumeUnit.symbol}/${areaUnit.symbol}") else this }
            }

            /**
             * Plain toString shows whole numbers.
             */
            override fun toString(): String = toString(0)
        }

        fun toLocal(standardValue: Double): Double {
            return standardValue / AreaUnits.getDefault().scaleFactor
        }

        /**
         * Exact inverse of toLocal, multiplying by the same scaleFactor that toLocal divides by.
         */
        fun toStandard(localValue: Double): Double {
            return localValue * AreaUnits.getDefault().scaleFactor
        }

        fun symbol(): String {
            return "${VolumeUnits.ML.symbol}/${AreaUnits.getDefault().symbol}"
        }

        fun format(value: Double): SprayDosageStringBuilder {
            return SprayDosageStringBuilder(value)
        }
    }

    // Hectare areas use kilograms, all other area units use grams.
    class SpreadDosageUnit {
        /**
         * Unlike the other converters, the displayed weight unit changes with the area unit, so
         * value and label are chosen together.
         */
        class SpreadDosageStringBuilder(private val value: Double) {
            private var defaultFraction = 0
            private var showSymbol = false
            fun symbol() = apply { showSymbol = true }

            fun toString(fraction: Int): String {
                val unit = AreaUnits.getDefault()
                val weight = value / unit.scaleFactor
                val weightSymbol: String
                // Units are compared by id. In the hectare branch the weight is divided by 1000
                // and labelled kg, so a weight of 2500 with fraction 1 renders as 2.5kg followed
                // by the area symbol.
                val realValue = if (unit.id == AreaUnits.HA.id) {
                    weightSymbol = "kg"
                    weight / 1000.0
                } else {
                    weightSymbol = "g"
                    weight
                }
                val symbol: String = "$weightSymbol/${unit.symbol}"
                // Uses the shared clamped formats, so any fraction above 2 prints with 2 digits.
                val textValue = getFloatFormat(fraction).format(realValue)
                return if (showSymbol) "$textValue$symbol"
                else textValue
            }

            override fun toString(): String {
                // Hectares get one digit so that kilogram amounts keep some precision; other units
                // print whole grams.
                defaultFraction = if (AreaUnits.getDefault().id == AreaUnits.HA.id) 1 else 0
                return toString(defaultFraction)
            }
        }

        /**
         * Repeats the hectare rule from the builder and from toLocal; all three must change
         * together or labels and numbers will disagree.
         */
        val weightSymbol: String
            get() = if (AreaUnits.getDefault().id == AreaUnits.HA.id) "kg" else "g"

        val symbol
            get() = run {
                val unit = AreaUnits.getDefault()
                val weightSymbol = if (unit.id == AreaUnits.HA.id) "kg" else "g"
                "$weightSymbol/${unit.symbol}"
            }

        /**
         * Matches the builder: for hectares, an extra division by 1000 gives the kilogram figure.
         */
        fun toLocal(standardValue: Double): Double {
            val unit = AreaUnits.getDefault()
            return if (unit.id == AreaUnits.HA.id) {
                standardValue / unit.scaleFactor / 1000.0
            } else {
                standardValue / unit.scaleFactor
            }
        }

        /**
         * Reverses toLocal step by step, so toStandard(toLocal(x)) returns x up to rounding.
         */
        fun toStandard(localValue: Double): Double {
            val unit = AreaUnits.getDefault()
            return if (unit.id == AreaUnits.HA.id) {
                localValue * 1000.0 * unit.scaleFactor
            } else {
                localValue * unit.scaleFactor
            }
        }

        fun format(value: Double): SpreadDosageStringBuilder {
            return SpreadDosageStringBuilder(value)
        }
    }

    class AreaSizeUnit {
        class AreaSizeStringBuilder(val value: Double) {
            private var symbol = false
            /**
             * One digit by default, but see toString for hectares.
             */
            private var fraction = 1

            fun fraction(fraction: Int) = apply { this.fraction = fraction }

            fun symbol() = apply { symbol = true }

            override fun toString(): String {
                val unit = AreaUnits.getDefault()
                // For hectares this overwrites any fraction set through fraction(), forcing two
                // digits; the change stays in the builder.
                if (unit.id == AreaUnits.HA.id) fraction = 2
                return DecimalFormat.getNumberInstance().apply {
                    isGroupingUsed = false
                    maximumFractionDigits = fraction
                }.format(unit.convertFromStandard(value)).run {
                    if (symbol) plus(unit.symbol) else this
                }
            }
        }

        fun toLocal(standardValue: Double): Double {
            return AreaUnits.getDefault().convertFromStandard(standardValue)
        }

        fun toStandard(localValue: Double): Double {
            return AreaUnits.getDefault().convertToStandard(localValue)
        }

        fun format(value: Double): AreaSizeStringBuilder = AreaSizeStringBuilder(value)

        fun symbol() = AreaUnits.getDefault().symbol

    }

}
