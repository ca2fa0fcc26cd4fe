/*
 * Watches one UAV's spreading module by running a fixed list of sub-checkers against the same Uav
 * on each check call. The init block fills the list once, and check() runs every entry in the
 * order it was added. Each sub-checker gives its ProblemStateChecker base, reached through
 * UavChecker, a Problem, an onCheck condition read from uav.spreadData and module 25, and an
 * onStateChanged reaction. On state 1 a sub-checker stores the problem, posts a warning keyed by
 * serial and problem id, and posts an alarm. On state 3 it removes the warning under the same key.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.warningboard.Warning

/**
 * UavProblemCheckManager builds one instance per UAV serial, so the sub-checkers held here, and
 * whatever state they keep, belong to that UAV alone.
 */
class SpreadDetector(context: Context) : Checker<Uav>{

    /**
     * Holds eleven checkers: six single-condition ones, then five fan checkers. The order of
     * adding is the order they run and post their warnings.
     */
    private val checkers= ArrayList<Checker<Uav>>()

    init {
        checkers.add(OnlineStatusChecker(context))
        checkers.add(CaliErrorCheck(context))
        checkers.add(ContainerChecker(context))
        checkers.add(MotorSpeedChecker(context))
        checkers.add(MotorCurrentChecker(context))
        checkers.add(RollerChecker(context))
        // The range 0..4 is inclusive, so it adds fans 0 to 4, which read bit pairs 0-1 through
        // 8-9 of fanStatus.
        for (i in 0..4){
            checkers.add(FanChecker(context, i))
        }
    }

    /**
     * Every checker sees the same Uav, whatever the earlier ones found; nothing stops the loop
     * early.
     */
    override fun check(uav: Uav) {
        for (i in 0 until checkers.size){
            checkers[i].check(uav)
        }
    }

    private inner class OnlineStatusChecker(private val context: Context) : UavChecker(
            Problem(
                    "UAV_PROBLEM_SPREAD_ONLINE_ERROR",
                    1048601,
                    context.resources.getString(R.string.module_spread_offline)
            )
    ){
        override fun onCheck(uav: Uav): Boolean {
            // Reports a problem only when module 25 is found and says it is offline. If find(25)
            // returns null, null == false is false, so a missing module counts as no problem. An
            // offline UAV also yields false.
            return if(uav.isOnline()) uav.moduleManager.find(25)?.isOnline() == false else false
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            // The base call comes first, so the problem is put into uav.problemRepo before any
            // warning or alarm goes out. All the sub-checkers below follow this same order.
            super.onStateChanged(uav, problem, state)
            if (state == 1){
                // The key joins serial and problem id: serial A1 and id 7 give A1_7. The removal
                // at state 3 builds the same key, so it targets this warning. groupId files the
                // warning under the Uav object's hashCode.
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                // The !! operators throw a NullPointerException if the UAV name or the problem
                // message is null, after the warning above has already been posted.
                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)

            }
            // State 3 only removes the warning; no alarm is posted when the problem goes away.
            if (state == 3){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }
    }

    private inner class CaliErrorCheck(private val context: Context) : UavChecker(
            Problem(
                    "UAV_PROBLEM_SPREAD_CALI_ERROR",
                    1048601,
                    Res.getString(R.string.operation_0228_113)
            )
    ){

        override fun onCheck(uav: Uav): Boolean {
            // Flags calibration when either flow limit is zero or min is not below max. For
            // example, min 0 gives true, min 50 with max 40 gives true, and min 40 with max 50
            // gives false. Module 25 must be online, so a missing module reports no calibration
            // error.
            return uav.isOnline() && uav.moduleManager.isOnline(25) && (uav.spreadData.motorFlowMin == 0 || uav.spreadData.motorFlowMax == 0|| uav.spreadData.motorFlowMin >= uav.spreadData.motorFlowMax)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)

            }
            if (state == 3){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }

    }

    private inner class ContainerChecker(private val context: Context) : UavChecker(
            Problem(
                    "UAV_PROBLEM_SPREAD_CONTAINER_EMPTY",
                    1048601,
                    Res.getString(R.string.operation_0228_306)
            )
    ){

        override fun onCheck(uav: Uav): Boolean {
            // Only materielStatus equal to 1 counts as a problem; every other value, including 2
            // or more, is treated as no problem.
            return uav.isOnline() && uav.moduleManager.isOnline(25) && uav.spreadData.materielStatus == 1
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)

            }
            if (state == 3){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }

    }

    private inner class MotorSpeedChecker(private val context: Context) : UavChecker(
        Problem(
            "UAV_PROBLEM_SPREAD_MOTOR_SPEED",
            1048601,
            Res.getString(R.string.operation_0228_112)
        )
    ){

        override fun onCheck(uav: Uav): Boolean {
            // Same pattern as the container check: UAV online, module 25 online, and the status
            // field exactly 1.
            return uav.isOnline() && uav.moduleManager.isOnline(25) && uav.spreadData.motorSpeedStatus == 1
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)

            }
            if (state == 3){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }

    }

    private inner class MotorCurrentChecker(private val context: Context) : UavChecker(
            Problem(
                    "UAV_PROBLEM_SPREAD_MOTOR_CURRENT",
                    1048601,
                    Res.getString(R.string.operation_0228_275)
            )
    ){

        override fun onCheck(uav: Uav): Boolean {
            return uav.isOnline() && uav.moduleManager.isOnline(25) && uav.spreadData.motorCurrentStatus == 1
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)

            }
            if (state == 3){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }

    }

    /**
     * Both the problem key and the message are built from unit, so each fan has its own Problem.
     * The message shows unit + 1, so unit 0 is displayed as fan 1.
     */
    private inner class FanChecker(private val context: Context, private val unit: Int) : UavChecker(
            Problem(
                    "UAV_PROBLEM_SPREAD_FAN_${unit}",
                    1048601,
                    Res.getString(R.string.operation_spread_fan_error, unit + 1)
            )
    ){

        override fun onCheck(uav: Uav): Boolean {
            // This returns false before fanStatus is read, so fanStatus is ignored while the UAV
            // or module 25 is offline.
            if (!uav.isOnline() || !uav.moduleManager.isOnline(25))
                return false
            // Each fan has two status bits; any non-zero value is reported
            val status = (uav.spreadData.fanStatus shr (unit * 2)) and 0x03
            // Example: for unit 2, fanStatus 16 (binary 10000) shifted right by 4 is 1, which
            // masks to 1 and returns true; fanStatus 3 gives 0 for unit 2. The mask keeps status
            // in 0..3, so the else branch is never reached.
            return when(status){
                0 -> {
                    false
                }
                1 -> {
                    true
                }
                2 -> {
                    true
                }
                3 -> {
                    true
                }
                else -> false
            }
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)

            }
            if (state == 3){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }

    }

    private inner class RollerChecker(private val context: Context) : UavChecker(
            Problem(
                    "UAV_PROBLEM_SPREAD_ROLLER_ERROR",
                    1048601,
                    "滚筒异常"
            )
    ){

        override fun onCheck(uav: Uav): Boolean {
            return uav.isOnline() && uav.moduleManager.isOnline(25) && uav.spreadData.rollerStatus == 1
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                Alarm()
                        .message("${uav.name!!}${problem.message!!}")
                        .vibrate(1)
                        .post(context)

            }
            if (state == 3){
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
        }

    }

}
