/*
 * Groups power-system checks for one Uav into a single Checker. For each unit 1 to 4 the
 * constructor adds six motor-status checkers, one temperature checker and one ESC-offline checker,
 * then adds a final frame-type checker, 33 in all. check runs them in that order on the same Uav.
 * Each onCheck reads power-system arrays, the module manager or the flight-controller config. Each
 * onStateChanged posts an Alarm, and the frame-type checker also adds and removes a Warning.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.warningboard.Warning

class PowerDetector(context: Context) : Checker<Uav> {

    private val mCheckers = arrayListOf<Checker<Uav>>()

    init {
        // i runs from 0 to 3, so unitIndex is 1 to 4. The sub-checkers index arrays with unitIndex
        // - 1.
        for (i in 0..3) {
            mCheckers.add(MotorStatusChecker(context, i + 1, 2, R.string.power_status_2))
            mCheckers.add(MotorStatusChecker(context, i + 1, 3, R.string.power_status_3))
            mCheckers.add(MotorStatusChecker(context, i + 1, 4, R.string.power_status_4))
            mCheckers.add(MotorStatusChecker(context, i + 1, 5, R.string.power_status_5))
            mCheckers.add(MotorStatusChecker(context, i + 1, 6, R.string.power_status_6))
            mCheckers.add(MotorStatusChecker(context, i + 1, 7, R.string.power_status_7))
            mCheckers.add(ESCChecker(context, i + 1))
            mCheckers.add(EscOfflineChecker(context, i + 1))
        }
        mCheckers.add(FrameTypeChecker(context))
    }

    override fun check(uav: Uav) {
        val size = mCheckers.size
        for (i in 0 until size) {
            mCheckers[i].check(uav)
        }
    }

    /**
     * Module 0x13 of this unit is installed but reports offline
     */
    private class EscOfflineChecker(private val context: Context, private val unitIndex: Int)
        : UavChecker(
            Problem(
                    "UAV_PROBLEM_POWER_M$unitIndex",
                    1048581,
                    "M $unitIndex ${Res.getString(R.string.module_name_0x13)}${Res.getString(R.string.main_module_offline)}"
            )
    ) {
        /**
         * Never reports while the aircraft is offline or has no battery installed. Module type 19
         * equals 0x13. The check returns true only when that unit's module exists and reports
         * offline, so a missing module yields false.
         */
        override fun onCheck(uav: Uav): Boolean {
            if (!uav.isOnline()) {
                return false
            }

            if (!uav.isBatteryInstalled()) {
                return false
            }

            if (uav.moduleManager.contain(19)) {
                val module: ModuleInfo? = uav.moduleManager.getModule(19, unitIndex)
                if (module != null) {
                    return !module.isOnline()
                }
            }
            return false
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    private class ESCChecker(private val context: Context, private val unitIndex: Int)
        : UavChecker(Problem("UAV_PROBLEM_POWER_M$unitIndex" + "_TEMP_WARNING")) {
        override fun onCheck(uav: Uav): Boolean {
            // The index is kept within 0 to 4. The check is true if either the CPU or the MOS
            // board temperature exceeds WARNING_TEMP strictly: 91 triggers it, 90 does not.
            return unitIndex - 1 >= 0
                    && unitIndex - 1 <= 4
                    && (uav.powerSystemData.cpuTemp[unitIndex - 1] > WARNING_TEMP
                    || uav.powerSystemData.mosBoardTemp[unitIndex - 1] > WARNING_TEMP)
        }

        companion object {
            /**
             * Shared by every ESCChecker through the companion object, and it can only be changed
             * from inside the class.
             */
            var WARNING_TEMP = 90
                private set
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)

            // Alarms only on state 2, and posts no Warning.
            if (state == 2) {
                Alarm()
                        .message(uav.name!! + problem.message!!)
                        .vibrate(1)
                        .post(context)
            }
        }
    }

    /**
     * For example, unitIndex 2 with status 5 gives id "UAV_PROBLEM_POWER_M2_STATUS_5" and a
     * message of "M2" followed by the resource text.
     */
    private class MotorStatusChecker(private val context: Context, private val unitIndex: Int, private val status: Int, resId: Int)
        : UavChecker(
            Problem(
                    "UAV_PROBLEM_POWER_M${unitIndex}_STATUS_$status",
                    1048581,
                    "M${unitIndex}${Res.getString(resId)}"
            )
    ) {
        override fun onCheck(uav: Uav): Boolean {
            // Guards against arrays shorter than four units: with a status array of size 3, unit 4
            // returns false instead of indexing out of range.
            if (unitIndex > uav.powerSystemData.status.size) {
                return false
            }
            return unitIndex - 1 >= 0 && uav.powerSystemData.status[unitIndex - 1].toInt() == status
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)

            // Alarms only on state 2, with vibration and no Warning.
            if (state == 2) {
                Alarm()
                        .message(uav.name!! + problem.message!!)
                        .vibrate(1)
                        .post(context)
            }
        }
    }

    /**
     * 机型匹配不匹配
     */
    private class FrameTypeChecker(private val context: Context)
        : UavChecker(
            Problem(
                    "UAV_PROBLEM_POWER_FRAME_TYPE_WARNING",
                    1048581,
                    Res.getString(R.string.operation_0228_111)
            )
    ) {

        override fun onCheck(uav: Uav): Boolean {
            // A null serial number means no report. The serial number serves as the frame name
            // matched against the configured product type.
            val frameName = uav.sn ?: return false
            if (!uav.isDeviceOnLine) {
                return false
            }

            // The comparison only runs once the device is online and the flight-controller config
            // reports isUpdateOK, so a stale productType is not compared.
            if (!uav.fcConfig.isUpdateOK) {
                return false
            }

            return !UavModelUtil.isMatchModelAndProduct(frameName, uav.fcConfig.productType)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)

            // State 1 adds a Warning keyed by serial number and problem id, and sends a vibrating
            // Alarm.
            if (state == 1) {

                Warning()
                        .key(uav.sn + "_" + problem.id)
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)

                Alarm()
                        .message(uav.name!! + problem.message!!)
                        .vibrate(1)
                        .post(context)
            }
            // State 3 only removes the Warning and sends no Alarm.
            if (state == 3) {

                Warning()
                        .key(uav.sn + "_" + problem.id)
                        .groupId(uav.hashCode())
                        .postRemove(context)

            }
        }
    }

}
