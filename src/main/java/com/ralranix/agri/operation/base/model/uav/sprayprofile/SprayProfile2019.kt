/*
 * Supplies fixed spray settings: pump rates, a calibration speed and a table of atomization
 * levels, each level paired with a number. getMaxAtomLevel maps a dosage per minute to the highest
 * allowed level. updateAtomList trims the table to that level. getMaxPumpFromAtomLevel maps a
 * level back to a pump ceiling.
 */
package com.ralranix.agri.operation.base.model.uav.sprayprofile

import com.xa.xdk.device.spray.SprayProfile

/**
 * 2019 喷洒系统参数
 *
 */
open class SprayProfile2019 : SprayProfile() {
    init {
        name = "Spray2019"
        pumpMaxRate = 1400.0
        pumpStartRate = 100.0
        coefficient = 1.0
        calibrationRPM = 10000
        //atom
        atomLevels.add(Atom(1, 555))
        atomLevels.add(Atom(2, 285))
        atomLevels.add(Atom(3, 200))
        atomLevels.add(Atom(4, 165))
        atomLevels.add(Atom(5, 150))
        atomLevels.add(Atom(6, 135))
        atomLevels.add(Atom(7, 125))
        atomLevels.add(Atom(8, 120))
        atomLevels.add(Atom(9, 115))
        atomLevels.add(Atom(10, 110))
        atomLevels.add(Atom(11, 105))
        atomLevels.add(Atom(12, 100))
        atomLevels.add(Atom(13, 95))
    }

    /**
     * Levels 1 to 8 are always kept; 9 to 13 are added only up to maxLevel, so any maxLevel below
     * 9 gives eight entries and any above 13 gives thirteen.
     */
    override fun updateAtomList(maxLevel: Int) {

        atomLevels.clear()
        atomLevels.add(Atom(1, 555))
        atomLevels.add(Atom(2, 285))
        atomLevels.add(Atom(3, 200))
        atomLevels.add(Atom(4, 165))
        atomLevels.add(Atom(5, 150))
        atomLevels.add(Atom(6, 135))
        atomLevels.add(Atom(7, 125))
        atomLevels.add(Atom(8, 120))
        if (maxLevel >= 9) atomLevels.add(Atom(9, 115))
        if (maxLevel >= 10) atomLevels.add(Atom(10, 110))
        if (maxLevel >= 11) atomLevels.add(Atom(11, 105))
        if (maxLevel >= 12) atomLevels.add(Atom(12, 100))
        if (maxLevel >= 13) atomLevels.add(Atom(13, 95))
    }

    /**
     * Bounds are inclusive: 800 gives 13, 900 gives 11, 1300 gives 9 and 1301 gives 8.
     */
    override fun getMaxAtomLevel(maxDosagePerMin: Double): Int {
        return when {
            maxDosagePerMin <= 800 -> 13
            maxDosagePerMin <= 1000 -> 11
            maxDosagePerMin <= 1100 -> 10
            maxDosagePerMin <= 1300 -> 9
            else -> 8
        }
    }

    /**
     * Levels 12 and 13 both give 800, and every level up to 9, including 8 and below, gives 1300.
     */
    override fun getMaxPumpFromAtomLevel(atomLevel: Int): Double {
        return when {
            atomLevel <= 9 -> 1300.0
            atomLevel <= 10 -> 1100.0
            atomLevel <= 11 -> 1000.0
            else -> 800.0
        }
    }
}
