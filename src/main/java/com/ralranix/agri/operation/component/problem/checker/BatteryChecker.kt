/*
 * Runs a fixed list of UAV battery checks on each call and turns their results into warning board
 * entries and alarms. The constructor builds the list once: a pull-out check, an optional
 * low-power check when the QA flag is set, then status checks that each test one bit or bit field
 * of the battery status word. check passes the same Uav through every checker in that order. The
 * status and low-power checks subclass UavChecker and override its onCheck, onChecked and
 * onStateChanged hooks. The pull-out check tracks its own state with a StatefulInspector and a
 * cached battery type.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.model.LastCache
import com.ralranix.agri.operation.component.problem.model.StatefulInspector
import com.ralranix.agri.operation.component.problem.warningboard.Warning

class BatteryChecker(context: Context) : Checker<Uav> {
    /**
     * Filled only in init and never changed afterwards; its order is the order in which check runs
     * the checkers.
     */
    private val mCheckers: MutableList<Checker<Uav>> = ArrayList()

    init {
        mCheckers.add(BatteryPullOutChecker(context))
        if(AppConfig.DEBUG.FOR_QA_TEST){
            // Added only when the QA test flag is set. It is the one checker built with
            // repeatAlarm true.
            mCheckers.add(BatteryLowPowerChecker(context, 0x00004, 0x00004, R.string.battery_status_0004,true))
        }
        // Each checker matches when (status and mask) == flag
        mCheckers.add(BatteryStatusChecker(context, 0x00001, 0x00001, R.string.battery_status_0001))
        mCheckers.add(BatteryStatusChecker(context, 0x00002, 0x00002, R.string.battery_status_0002))
        mCheckers.add(BatteryStatusChecker(context, 0x00004, 0x00004, R.string.battery_status_0004))
        mCheckers.add(BatteryStatusChecker(context, 0x00008, 0x00008, R.string.battery_status_0008))
        // Two-bit field under mask 0x30: status 0x10 matches only this checker, 0x20 only the next
        // and 0x30 only the third, because each compares the masked bits to a different flag. A
        // status of 0 matches none of them.
        mCheckers.add(BatteryStatusChecker(context, 0x00010, 0x00030, R.string.battery_status_0010))
        mCheckers.add(BatteryStatusChecker(context, 0x00020, 0x00030, R.string.battery_status_0020))
        mCheckers.add(BatteryStatusChecker(context, 0x00030, 0x00030, R.string.battery_status_0030))
        // Same scheme on bits 0x40 and 0x80: for status 0xC0, (0xC0 and 0xC0) equals 0xC0, so only
        // the 0x000c0 checker matches.
        mCheckers.add(BatteryStatusChecker(context, 0x00040, 0x000c0, R.string.battery_status_0040))
        mCheckers.add(BatteryStatusChecker(context, 0x00080, 0x000c0, R.string.battery_status_0080))
        mCheckers.add(BatteryStatusChecker(context, 0x000c0, 0x000c0, R.string.battery_status_00C0))
        mCheckers.add(BatteryStatusChecker(context, 0x00100, 0x00100, R.string.battery_status_0100))
        mCheckers.add(BatteryStatusChecker(context, 0x00200, 0x00200, R.string.battery_status_0200))
        mCheckers.add(BatteryStatusChecker(context, 0x00400, 0x00400, R.string.battery_status_0400))
        mCheckers.add(BatteryStatusChecker(context, 0x00800, 0x00800, R.string.battery_status_0800))
        mCheckers.add(BatteryStatusChecker(context, 0x04000, 0x04000, R.string.battery_status_4000))
        mCheckers.add(BatteryStatusChecker(context, 0x10000, 0x10000, R.string.battery_status_10000))
        mCheckers.add(BatteryStatusChecker(context, 0x20000, 0x20000, R.string.battery_status_20000))
        mCheckers.add(BatteryStatusChecker(context, 0x40000, 0x40000, R.string.battery_status_40000))

        mCheckers.add(BatteryStatusChecker(context, 0x1000000, 0x1000000, R.string.battery_status_1000000))
        mCheckers.add(BatteryStatusChecker(context, 0x2000000, 0x2000000, R.string.battery_status_2000000))
    }


    /**
     * Every checker runs on each call in list order, so the pull-out check always runs before the
     * status checks.
     */
    override fun check(uav: Uav) {
        val checkerSize = mCheckers.size
        for (i in 0 until checkerSize) {
            mCheckers[i].check(uav)
        }
    }


    /**
     * The problem id appends flag as a decimal number; for example, flag 0x00010 gives
     * UAV_PROBLEM_BATTERY_STATUS_16. The message puts the battery module name before the status
     * text.
     */
    private inner class BatteryStatusChecker(
        private val context: Context,
        private val flag: Long,
        private val mask: Long,
        stringRes: Int,
        private val repeatAlarm: Boolean = false
    ) : UavChecker(
        Problem(
            "UAV_PROBLEM_BATTERY_STATUS_" + flag, 1048577,
            Res.getString(R.string.module_name_battery) + " " + Res.getString(stringRes)
        )
    ) {

        private var lastAlarmTime = 0L
        /**
         * Minimum gap of 15000 ms between repeated alarms. lastAlarmTime starts at 0, so the first
         * qualifying check alarms at once.
         */
        private val INTERVAL = 15 * 1000L

        override fun onCheck(uav: Uav): Boolean {
            return (uav.batteryData.status and mask) == flag
        }

        override fun onChecked(uav: Uav, problem: Problem) {
            // Repeats the alarm only while the problem state is 2 and more than 15 s have passed.
            // Every status checker built in init leaves repeatAlarm false, so none of them repeat.
            if (repeatAlarm && problem.state == 2 && System.currentTimeMillis()-lastAlarmTime > INTERVAL) {
                Alarm().message(uav.name!! + problem.message!!)
                    .vibrate(1)
                    .post(context)
                lastAlarmTime = System.currentTimeMillis()
            }
        }


        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1) {
                // The key is uav.sn plus the problem id; the removal at state 3 builds the same
                // key to clear this entry.
                Warning().key(uav.sn + "_" + problem.id)
                    .groupId(uav.hashCode())
                    .message(problem.message!!)
                    .postAdd(context)
                // uav.name and problem.message are forced non-null here, so a null name or message
                // throws.
                Alarm().message(uav.name!! + problem.message!!)
                    .vibrate(1).post(context)
            }
            if (state == 3) {
                Warning().key(uav.sn + "_" + problem.id)
                    .groupId(uav.hashCode())
                    .postRemove(context)
            }
        }

    }

    /**
     * Shares BatteryStatusChecker's alarm and warning handling but matches on charge rather than
     * status bits. Its message is the status text alone, with no module name prefix.
     */
    private inner class BatteryLowPowerChecker(
        private val context: Context,
        private val flag: Long,
        private val mask: Long,
        stringRes: Int,
        private val repeatAlarm: Boolean = false
    ) : UavChecker(
        Problem(
            "UAV_PROBLEM_BATTERY_STATUS_" + flag, 1048577,
            Res.getString(stringRes)
        )
    ) {

        private var lastAlarmTime = 0L
        private val INTERVAL = 15 * 1000L

        override fun onCheck(uav: Uav): Boolean {
            // soc 30 matches and 31 does not; an offline UAV never matches. flag and mask play no
            // part in this test.
            return uav.isOnline() && uav.batteryData.soc <= 30
        }

        override fun onChecked(uav: Uav, problem: Problem) {
            if (repeatAlarm && problem.state == 2 && System.currentTimeMillis()-lastAlarmTime > INTERVAL) {
                Alarm().message(uav.name!! + problem.message!!)
                    .vibrate(1)
                    .post(context)
                lastAlarmTime = System.currentTimeMillis()
            }
        }


        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if (state == 1) {
                Warning().key(uav.sn + "_" + problem.id)
                    .groupId(uav.hashCode())
                    .message(problem.message!!)
                    .postAdd(context)
                Alarm().message(uav.name!! + problem.message!!)
                    .vibrate(1).post(context)
            }
            if (state == 3) {
                Warning().key(uav.sn + "_" + problem.id)
                    .groupId(uav.hashCode())
                    .postRemove(context)
            }
        }

    }

    /**
     * Tracks its condition itself instead of subclassing UavChecker and uses its own warning key,
     * uav.sn plus _BATTERY_OUT.
     */
    private inner class BatteryPullOutChecker(private val context: Context) : Checker<Uav> {
        private val batteryType = LastCache(0)
        private val stateHandle = StatefulInspector()

        override fun check(uav: Uav) {
            // Battery removed while flying, after battery type 1 was last seen
            val show = uav.fcData.flightStatus == FlightStatus.STOP && batteryType.last == 1 && !uav.isBatteryInstalled()
            // Warnings and alarms fire only when the inspector reports a change, not on every
            // check.
            val stateChanged = stateHandle.setAndCheckChanged(show)

            if (stateChanged) {
                if (stateHandle.state == 1) {
                    val alertMessage = Res.getString(R.string.battery_pull_out)
                    Warning().key(uav.sn + "_BATTERY_OUT")
                        .groupId(uav.hashCode())
                        .message(alertMessage)
                        .postAdd(context)
                    // This alarm vibrates with 2, where the status alarms use 1.
                    Alarm().message(uav.name!! + alertMessage)
                        .vibrate(2)
                        .post(context)
                    // subscribed is cleared on the Uav at the moment the pull-out warning is
                    // added.
                    uav.subscribed = false
                }
                if (stateHandle.state == 3) {
                    Warning().key(uav.sn + "_BATTERY_OUT").groupId(uav.hashCode()).postRemove(context)
                }
            }
            // Stored after the test, so the condition above reads the battery type cached on an
            // earlier call, not the current one.
            batteryType.set(uav.batteryData.batteryType)
        }
    }
}
