/*
 * Brushless spray settings with a lower calibration speed and a longer, gapped level table ending
 * at 24. The level cap is always 24 whatever the dosage, and the pump cap is always pumpMaxRate.
 * updateAtomList does nothing, so the table built here is never trimmed.
 */
package com.ralranix.agri.operation.base.model.uav.sprayprofile

import com.xa.xdk.device.spray.SprayProfile

/**
 * 2019 无刷喷洒系统参数
 *
 */
internal open class SprayProfile2019Brushless : SprayProfile() {
    init {
        name = "Spray2019Brushless"
        pumpMaxRate = 1400.0
        pumpStartRate = 100.0
        coefficient = 1.0
        calibrationRPM = 7500
        //atom
        atomLevels.add(Atom(2, 285))
        atomLevels.add(Atom(3, 200))
        atomLevels.add(Atom(4, 165))
        atomLevels.add(Atom(5, 150))
        atomLevels.add(Atom(6, 135))
        atomLevels.add(Atom(7, 125))
        atomLevels.add(Atom(8, 120))
        atomLevels.add(Atom(9, 110))
        atomLevels.add(Atom(10, 105))
        atomLevels.add(Atom(11, 100))
        atomLevels.add(Atom(12, 100))
        atomLevels.add(Atom(14, 95))
        atomLevels.add(Atom(15, 90))
        atomLevels.add(Atom(16, 85))
        atomLevels.add(Atom(18, 70))
        atomLevels.add(Atom(21, 60))
        atomLevels.add(Atom(24, 50))
    }

    override fun getMaxAtomLevel(maxDosagePerMin: Double): Int {
       return 24
    }

    override fun getMaxPumpFromAtomLevel(atomLevel: Int): Double {
        return pumpMaxRate
    }

    override fun updateAtomList(maxLevel: Int) {

    }

}
