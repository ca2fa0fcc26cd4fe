/*
 * Holds the same pump rates, calibration speed, level table and dosage limits as SprayProfile2019,
 * as a separate class that the factory picks for 2020 models and for serials matched as 5514 or
 * 2164.
 */
package com.ralranix.agri.operation.base.model.uav.sprayprofile

import com.xa.xdk.device.spray.SprayProfile

/**
 * 无人机洒药系统配置
 * 2020款
 *
 */
internal open class SprayProfile2020 : SprayProfile() {
    init {
        name = "Spray2020"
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
     * The list is rebuilt from scratch: levels 1 to 8 always, then 9 to 13 only while maxLevel
     * reaches them.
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
     * For example a dosage of 1050 falls in the 1100 band and allows level 10; anything above 1300
     * allows only 8.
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
     * Pairs with getMaxAtomLevel: level 10 maps back to 1100 and level 11 to 1000, while 12 and 13
     * share 800.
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
