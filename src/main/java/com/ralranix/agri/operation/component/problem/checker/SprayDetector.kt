/*
 * Checks a UAV's spray-module data for tank-level and status-bit problems by running a fixed list
 * of sub-checkers in order on each call. The constructor fills that list once: tank-low and
 * tank-empty checks, three tank status bits, then three status bits for each of four pumps and
 * four atomizers. Each sub-checker extends UavChecker with a Problem whose id is built from its
 * unit and bit, and onCheck reports whether the condition holds now. When the base class reports
 * state 1, the sub-checker posts a warning keyed by serial number and problem id, plus an alarm;
 * on state 3 it removes that warning by the same key.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.warningboard.Warning

// 药箱状态(喷洒模块)
internal class SprayDetector(context: Context) : Checker<Uav> {
    /**
     * Filled only in init and only iterated afterwards; list order sets the order in which
     * warnings are posted for one update.
     */
    private val checkers = mutableListOf<Checker<Uav>>()

    init {
        // The low and empty checks both need containerStatus 0 and split on capacity: 1800 (300 *
        // 6) fires only low, while 0 or below fires only empty.
        checkers.add(ContainerLowChecker(context))
        checkers.add(ContainerEmptyChecker(context))
        // 配置中关闭了该报警时不再提示
        checkers.add(object : ContainerChecker(context, 0x01L, 0x01L, R.string.spray_container_status_01) {
            override fun onCheck(uav: Uav): Boolean {
                // Fires when bit 0 of containerStatus is set and the config value is false; the
                // config is read on every check, so a change takes effect at the next call.
                return (uav.sprayData.containerStatus and 1) == 1 && !AppConfig.USER.SPRAY_CONFIG.ALARM_CONTAINER_ERROR_01
            }
        })
        checkers.add(ContainerChecker(context, 0x02L, 0x02L, R.string.spray_container_status_02))
        checkers.add(ContainerChecker(context, 0x04L, 0x04L, R.string.spray_container_status_04))

        // Units run 1 to 4, each with bits 0x01, 0x02 and 0x04, and mask equals flag so a checker
        // fires when its one bit is set; for pumpStatus[1] = 0x06, unit 2 fires for 0x02 and 0x04
        // but not 0x01.
        for (i in 0..3) {
            checkers.add(PumpChecker(context, i + 1, 0x01L, 0x01L, R.string.spray_pump_status_01))
            checkers.add(PumpChecker(context, i + 1, 0x02L, 0x02L, R.string.spray_pump_status_02))
            checkers.add(PumpChecker(context, i + 1, 0x04L, 0x04L, R.string.spray_pump_status_04))
        }

        for (i in 0..3) {
            checkers.add(AtomizerChecker(context, i + 1, 0x01L, 0x01L, R.string.spray_atomizer_status_01))
            checkers.add(AtomizerChecker(context, i + 1, 0x02L, 0x02L, R.string.spray_atomizer_status_02))
            checkers.add(AtomizerChecker(context, i + 1, 0x04L, 0x04L, R.string.spray_atomizer_status_04))
        }
    }

    override fun check(uav: Uav) {
        val count = this.checkers.size

        for (i in 0 until count) {
            // Every checker runs even after an earlier one fires, so one update can raise several
            // problems.
            this.checkers[i].check(uav)
        }

    }

    // 喷洒泵工作状态异常
    private inner class PumpChecker(private val context: Context, private val unit: Int, private val flag: Long, private val mask: Long, stringRes: Int) : UavChecker(Problem("UAV_PROBLEM_SPRAY_M$unit" + "_PUMP_STATUS_$flag", 1048580, "M$unit" + Res.getString(stringRes))) {
        override fun onCheck(uav: Uav): Boolean {
            // The range test on unit - 1 makes a short or empty pumpStatus give false instead of
            // indexing past its end; unit 2 with flag 4 has id UAV_PROBLEM_SPRAY_M2_PUMP_STATUS_4
            // and message prefix M2.
            return (unit - 1) >= 0 && unit - 1 < uav.sprayData.pumpStatus.size && (uav.sprayData.pumpStatus[unit - 1].toLong() and this.mask) == this.flag
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            // Base handling runs first; only states 1 and 3 add anything here.
            super.onStateChanged(uav, problem, state)
            if (state == 1) {
                // The key joins serial number and problem id, so each UAV's problem has its own
                // entry and the same key removes it on state 3; groupId is the UAV's hashCode.
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).message(problem.message!!).postAdd(context)
                // Alarm text is the UAV name followed by the problem message.
                Alarm().message(uav.name!! + problem.message!!).vibrate(1).post(context)
            }
            if (state == 3) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).postRemove(context)
            }
        }
    }

    // 雾化头工作状态异常
    private inner class AtomizerChecker(private val context: Context, private val unit: Int, private val flag: Long, private val mask: Long, stringRes: Int) : UavChecker(Problem("UAV_PROBLEM_SPRAY_M$unit" + "_ATOMIZER_STATUS_$flag", 1048580, "M$unit" + Res.getString(stringRes))) {
        override fun onCheck(uav: Uav): Boolean {
            // Same bit test as the pump checker, applied to atomizerStatus for this unit.
            return (uav.sprayData.atomizerStatus[unit - 1].toLong() and mask) == flag
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).message(problem.message!!).postAdd(context)
                Alarm().message(uav.name!! + problem.message!!).vibrate(1).post(context)
            }
            if (state == 3) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).postRemove(context)
            }
        }
    }

    // 药箱药量耗尽
    private inner class ContainerEmptyChecker(private val context: Context) : UavChecker(Problem("UAV_PROBLEM_SPRAY_CONTAINER_EMPTY", 1048580, Res.getString(R.string.spray_container_empty))) {
        override fun onCheck(uav: Uav): Boolean {
            // Fires only if the UAV is online and moduleManager.isOnline(10) holds; a nonzero
            // containerStatus suppresses it, leaving that case to the status-bit checkers.
            return uav.isOnline() && uav.moduleManager.isOnline(10) && (uav.sprayData.containerStatus == 0x00) && (uav.sprayData.capacity <= 0)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).message(problem.message!!).postAdd(context)
                Alarm().message(uav.name!! + problem.message!!).vibrate(1).post(context)
            }
            if (state == 3) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).postRemove(context)
            }
        }
    }

    // 药箱药量低
    private inner class ContainerLowChecker(private val context: Context) : UavChecker(Problem("UAV_PROBLEM_SPRAY_CONTAINER_LOW", 1048580, Res.getString(R.string.spray_container_low))) {
        override fun onCheck(uav: Uav): Boolean {
            // The range is 0 < capacity <= 1800; at exactly 0 this gives way to
            // ContainerEmptyChecker, so the two are never true together.
            return uav.isOnline() && uav.moduleManager.isOnline(10) && (uav.sprayData.containerStatus == 0x00) && (uav.sprayData.capacity <= 300 * 6) && (uav.sprayData.capacity > 0)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).message(problem.message!!).postAdd(context)
                Alarm().message(uav.name!! + problem.message!!).vibrate(1).post(context)
            }
            if (state == 3) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).postRemove(context)
            }
        }
    }

    // 药箱状态
    private open inner class ContainerChecker(private val context: Context, private val mask: Long, private val flag: Long, resId: Int) : UavChecker(Problem(StringBuilder("UAV_PROBLEM_SPRAY_CONTAINER_").append(flag).toString(), 1048580, Res.getString(resId))) {
        override fun onCheck(uav: Uav): Boolean {
            // Open so init can override onCheck; the id suffix is flag in decimal, so flag 4 gives
            // UAV_PROBLEM_SPRAY_CONTAINER_4.
            return (uav.sprayData.containerStatus.toLong() and mask) == flag
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1) {
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).message(problem.message!!).postAdd(context)
                Alarm().message(uav.name!! + problem.message!!).vibrate(1).post(context)
            }
            if (state == 3) {
                // Removal passes no message; key and group alone identify the warning.
                Warning().key(uav.sn + "_" + problem.id).groupId(uav.hashCode()).postRemove(context)
            }
        }
    }
}
