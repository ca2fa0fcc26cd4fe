/*
 * Configures a spray profile with fixed pump rates and a table of atom levels, each level paired
 * with a value that falls as the level rises. The constructor fills levels 1 to 13, and
 * updateAtomList rebuilds the table up to a given cap. The two lookup methods use matching
 * thresholds: one maps a dosage to the highest level allowed, and the other maps a level back to a
 * pump ceiling.
 */
package com.ralranix.agri.operation.base.model.uav.sprayprofile

import com.xa.xdk.device.spray.SprayProfile

class SprayProfileXP2020 : SprayProfile() {

    init {
        name = "SprayXP2020"
        pumpMaxRate = 1800.0
        pumpStartRate = 100.0
        coefficient = 1.0
        calibrationRPM = 10000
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

    override fun updateAtomList(maxLevel: Int) {
        // Clearing first keeps repeated calls from duplicating entries. Levels 1 to 8 are always
        // added, so any maxLevel below 9 yields eight entries and anything above 13 yields
        // thirteen.
        atomLevels.clear()

        atomLevels.add(Atom(1, 555))
        atomLevels.add(Atom(2, 285))
        atomLevels.add(Atom(3, 200))
        atomLevels.add(Atom(4, 165))
        atomLevels.add(Atom(5, 150))
        atomLevels.add(Atom(6, 135))
        atomLevels.add(Atom(7, 125))
        atomLevels.add(Atom(8, 120))

        if (maxLevel >= 9) {
            atomLevels.add(Atom(9, 115))
        }

        if (maxLevel >= 10) {
            atomLevels.add(Atom(10, 110))
        }

        if (maxLevel >= 11) {
            atomLevels.add(Atom(11, 105))
        }

        if (maxLevel >= 12) {
            atomLevels.add(Atom(12, 100))
        }

        if (maxLevel >= 13) {
            atomLevels.add(Atom(13, 95))
        }
    }

    override fun getMaxAtomLevel(maxDosagePerMin: Double): Int {
        // A higher dosage allows fewer levels: 900 falls in the second band and returns 11, while
        // 1500 returns 8.
        return if (maxDosagePerMin <= 800) {
            13
        } else if (maxDosagePerMin <= 1000) {
            11
        } else if (maxDosagePerMin <= 1100) {
            10
        } else if (maxDosagePerMin <= 1300) {
            9
        } else {
            8
        }
    }

    override fun getMaxPumpFromAtomLevel(atomLevel: Int): Double {
        // Roughly the reverse of getMaxAtomLevel: level 11 gives 1000, and levels 12 and 13 both
        // give 800.
        return if (atomLevel <= 9) {
            1300.0
        } else if (atomLevel <= 10) {
            1100.0
        } else if (atomLevel <= 11) {
            1000.0
        } else {
            800.0
        }
    }
}
