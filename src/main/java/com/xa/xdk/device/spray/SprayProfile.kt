/*
 * Holds a spray configuration that Gson can fill from JSON keys such as pump_max_rate and
 * atom_levels, and turns pump rates, spray width and flight speed into dosage limits. Subclasses
 * decide how a per-minute dosage maps to the highest atom level, how a level maps to a pump limit,
 * and how the level list is rebuilt. The level lookups on the profile go through the nested
 * AtomArrays helpers, which return a fallback value for a null or empty list.
 */
package com.xa.xdk.device.spray

import android.util.Log

import com.google.gson.annotations.SerializedName

abstract class SprayProfile {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("atom_levels")
    val atomLevels: MutableList<Atom> = ArrayList()

    @SerializedName("pump_max_rate")
    var pumpMaxRate: Double = 700.0

    @SerializedName("pump_start_rate")
    var pumpStartRate: Double = 100.0

    @SerializedName("calibration_rpm")
    var calibrationRPM: Int = 6000

    @SerializedName("coefficient")
    var coefficient: Double = 1.0

    @SerializedName("atomizer_delay")
    var atomizerDelay: Int = 5000

    abstract fun getMaxAtomLevel(maxDosagePerMin: Double): Int

    abstract fun getMaxPumpFromAtomLevel(atomLevel: Int): Double

    val atomInfoCount: Int
        get() = AtomArrays.count(atomLevels)

    val minLevel: Int
        get() = AtomArrays.getMinLevel(atomLevels)

    val maxLevel: Int
        get() {
            return AtomArrays.getMaxLevel(atomLevels)
        }

    /**
     * 根据泵数量、喷幅和飞行速度，计算单位面积最大农药用量
     */
    fun getMaxDosagePerArea(pumpNumber: Int, sprayWidth: Double, flightSpeed: Double): Double {
        // A speed of zero or below is replaced by 5.0 so speed cannot make the divisor zero or
        // negative; 2 pumps, pumpMaxRate 700, coefficient 1.0, width 5 and speed 5 give
        // 2*700*1/60/25 ≈ 0.933.
        val _speed = if (flightSpeed <= 0) 5.0 else flightSpeed
        return pumpNumber * pumpMaxRate * coefficient / 60 / (sprayWidth * _speed)
    }

    fun getMaxDosagePerMin(dosagePerArea: Double, pumpNumber: Int, sprayWidth: Double, flightSpeed: Double): Double {
        // Reverses the per-area formula per pump and without the coefficient: width 5, speed 5,
        // dosage 0.933 and 2 pumps give 60*5*5*0.933/2 ≈ 700. Speed is used as given, with no 5.0
        // fallback.
        val result = 60.0 * sprayWidth * flightSpeed * dosagePerArea / pumpNumber * 1.0
        Log.d("DEBUG", "单位流速: $result")
        return result
    }

    fun getMinDosagePerArea(pumpNumber: Int, sprayWidth: Double, flightSpeed: Double): Double {
        // Same formula as the maximum but with pumpStartRate, so the defaults give one seventh of
        // the default maximum.
        val _speed = if (flightSpeed <= 0) 5.0 else flightSpeed
        return pumpNumber * pumpStartRate * coefficient / 60 / (sprayWidth * _speed)
    }

    fun getAtomInfoByLevel(sprayAtomLevel: Int): Atom? {
        return AtomArrays.getByLevel(atomLevels, sprayAtomLevel)
    }

    fun getAtomInfo(index: Int): Atom? {
        return AtomArrays.get(atomLevels, index)
    }

    fun indexOfAtomLevel(level: Int): Int {
        return AtomArrays.indexOfLevel(atomLevels, level)
    }

    /**
     * 根据单位面积农药用量、飞行速度，推荐当前档位
     */
    fun getMaxAtomLevel(dosagePerArea: Double, pumpNumber: Int, sprayWidth: Double, flightSpeed: Double): Int {
        // Converts the per-area dosage into a per-pump, per-minute figure and lets the subclass's
        // abstract overload choose the level.
        return this.getMaxAtomLevel(this.getMaxDosagePerMin(dosagePerArea, pumpNumber, sprayWidth, flightSpeed))
    }

    abstract fun updateAtomList(maxLevel: Int)

    override fun toString(): String {
        return "SprayProfile(name=" + this.name + ")"
    }


    /**
     * An atom entry pairs a level number with a diameter; ZERO is one shared, mutable instance
     * with both set to 0.
     */
    class Atom {
        // data define
        var level: Int
        var diameter: Int

        constructor(level: Int, diameter: Int) {
            this.level = level
            this.diameter = diameter
        }

        companion object {
            var ZERO: Atom = Atom(0, 0)
        }
    }


    object AtomArrays {
        operator fun get(atoms: List<Atom?>?, index: Int): Atom? {
            if (atoms == null) {
                return null
            }
            // Clamps the index into the list instead of throwing: with 4 entries, -3 reads entry 0
            // and 10 reads entry 3.
            return if (count(atoms) == 0) null else atoms[Math.min(Math.max(index, 0), count(atoms) - 1)]
        }


        fun count(atoms: List<Atom?>?): Int {
            return atoms?.size ?: 0
        }


        fun indexOfLevel(atoms: List<Atom?>?, level: Int): Int {
            if (atoms == null) {
                return -1
            }
            if (count(atoms) == 0) {
                return -1
            }

            run {
                var i = 0
                val n = atoms.size
                while (i < n) {
                    if (atoms[i]!!.level == level) {
                        return i
                    }
                    i++
                }
            }
            // An absent level returns 0, the first index; -1 is only returned for a null or empty
            // list.
            return 0
        }


        /**
         * 获取喷嘴档位
         */
        fun getByLevel(atoms: List<Atom?>?, level: Int): Atom? {
            if (atoms == null) {
                return null
            }

            for (atom in atoms) {
                if (atom!!.level == level) {
                    return atom
                }
            }
            // There is no fallback here, so a missing level gives null.
            return null
        }


        fun getMinLevel(atoms: List<Atom?>?): Int {
            var level = 0
            if (atoms != null && !atoms.isEmpty()) {
                level = atoms[0]!!.level
                for (atom in atoms) {
                    // Later entries of level 0 are skipped, but a first entry of 0 seeds the
                    // result: levels 3, 0, 2 give 2, while 0, 2, 3 give 0.
                    if (atom!!.level < level && atom.level != 0) {
                        level = atom.level
                    }
                }
            }
            return level
        }

        fun getMaxLevel(atoms: List<Atom?>?): Int {
            var level = 0
            if (atoms != null && !atoms.isEmpty()) {
                level = atoms[0]!!.level
                for (atom in atoms) {
                    if (atom!!.level > level) {
                        level = atom.level
                    }
                }
            }
            // A null or empty list gives 0, the same value as a list whose highest level is 0.
            return level
        }
    }
}
