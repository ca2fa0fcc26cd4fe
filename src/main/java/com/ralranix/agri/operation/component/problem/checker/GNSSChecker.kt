/*
 * Groups the GNSS and RTK fault checks for one Uav behind a single Checker. The constructor builds
 * a fixed list of sub-checkers, and check hands the same Uav to each of them in list order. Each
 * private checker supplies an onCheck predicate over satellite, fix-mode, diff-age or network RTK
 * status data, plus an onStateChanged reaction. That reaction posts or removes a Warning keyed by
 * serial number and problem id, and posts an Alarm prefixed with the drone name. Sub-checkers keep
 * counters and flags between calls, so their results depend on the sequence of samples fed through
 * this one instance.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.UavStatusUtil
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.warningboard.Warning

class GNSSChecker(context: Context) : Checker<Uav> {

    /**
     * The order of insertion is the order in which the sub-checks run on every check call.
     */
    private val mCheckers = arrayListOf<Checker<Uav>>()

    init {
        mCheckers.add(SatelliteChecker(context))
        mCheckers.add(RTKModeChecker(context))
        mCheckers.add(RTKTimeoutChecker(context))

        // There is one checker per network RTK status code, and each matches only its exact code.
        // Codes absent from this list, such as 803, 808 or 809, raise nothing.
        mCheckers.add(RTKStationChecker(context, 800, R.string.gnss_net_status_800))
        mCheckers.add(RTKStationChecker(context, 801, R.string.gnss_net_status_801))
        mCheckers.add(RTKStationChecker(context, 802, R.string.gnss_net_status_802))
        mCheckers.add(RTKStationChecker(context, 804, R.string.gnss_net_status_804))
        mCheckers.add(RTKStationChecker(context, 805, R.string.gnss_net_status_805))
        mCheckers.add(RTKStationChecker(context, 806, R.string.gnss_net_status_806))
        mCheckers.add(RTKStationChecker(context, 807, R.string.gnss_net_status_807))
        mCheckers.add(RTKStationChecker(context, 810, R.string.gnss_net_status_810))
    }

    /**
     * The list is only filled in init, so its size is stable for the whole loop.
     */
    override fun check(t: Uav) {
        val size = mCheckers.size
        for (i in 0 until size) {
            mCheckers[i].check(t)
        }
    }

    private class SatelliteChecker(private val context: Context) : UavChecker(
            Problem(
                    "UAV_PROBLEM_GNSS_LACK_OF_SATELLITES",
                    1048578
            )
    ) {

        /**
         * Debounces the raw satellite test: the counter only advances while lastCheck is false and
         * the sample is lacking. Any non-lacking sample resets it to 0. For example, lacking
         * samples T, T, T return false, false, true, and T, F, T restarts the count.
         */
        private var checkCount = 0;
        private var lastCheck = false;
        override fun onCheck(uav: Uav): Boolean {
            val check = UavStatusUtil.isLackOfSatellites(uav)
            if (!lastCheck && check) {
                checkCount++
            } else {
                checkCount = 0
                lastCheck = check
            }
            if (checkCount >= 3) {
                checkCount = 0
                lastCheck = check
                return true
            } else {
                return false
            }

        }

        private val INTERVAL = 15000L
        private val repeatAlarm = true
        private var lastAlarmTime = 0L

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            // The message must be assigned before the Warning and the Alarm, because both
            // dereference problem.message with !!. The Warning key is serial number plus "_" plus
            // problem id, and the group is the Uav's hash code.
            if (state == 1) {
                problem.message = Res.getString(R.string.gnss_status_0001)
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
            // Removal uses the same key as the add. The Alarm reuses the message set on state 1
            // and does not vibrate.
            if (state == 3) {
                Warning()
                        .key(uav.sn + "_" + problem.id)
                        .groupId(uav.hashCode())
                        .postRemove(context)

                Alarm()
                        .message(uav.name!! + problem.message!!)
                        .post(context)
            }
        }
    }

    private class RTKModeChecker(private val context: Context) : UavChecker(
            Problem(
                    "UAV_PROBLEM_GNSS_OUT_OF_RTK",
                    1048578
            )
    ) {
        override fun onCheck(uav: Uav): Boolean {
            // Reports a problem whenever the aircraft is not in RTK mode, with no debounce of its
            // own.
            return !UavStatusUtil.isRtkMode(uav)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)

            if (state == 1) {

                problem.message = Res.getString(R.string.gnss_status_0002)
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
            if (state == 3) {
                // Unlike the other GNSS checkers, this one swaps in the resume text before the
                // Alarm, so the recovery alarm announces a return to RTK rather than repeating the
                // loss message.
                problem.message = Res.getString(R.string.gnss_status_0002_resume)
                Warning()
                        .key(uav.sn + "_" + problem.id)
                        .groupId(uav.hashCode())
                        .postRemove(context)

                Alarm()
                        .message(uav.name!! + problem.message!!)
                        .post(context)

            }
        }
    }

    private class RTKTimeoutChecker(private val context: Context) : UavChecker(
            Problem(
                    "UAV_GNSS_RTK_TIMEOUT",
                    1048578
            )
    ) {

        private val INTERVAL = 15 * 1000L
        private val repeatAlarm = true
        private var lastAlarmTime = 0L

        override fun onCheck(uav: Uav): Boolean {
            val fixMode = uav.fcData.fixMode
            val diffAge = uav.fcData.rtkDiffAge
            // Both conditions must hold and the age comparison is strict: fixMode 6 with
            // rtkDiffAge 16 gives true, while 15 gives false.
            return fixMode == 6 && diffAge > 15
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)

            if (state == 1) {
                problem.message = Res.getString(R.string.gnss_status_0003)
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
            // The clearing Alarm repeats the timeout message set on state 1, without vibration.
            if (state == 3) {
                Warning()
                        .key(uav.sn + "_" + problem.id)
                        .groupId(uav.hashCode())
                        .postRemove(context)


                Alarm()
                        .message(uav.name!! + problem.message!!)
                        .post(context)
            }
        }
    }


    /**
     * The id embeds the flag, so 800 yields "GNSS_RTK_STATION800". The message is resolved from
     * stringRes once, at construction.
     */
    private class RTKStationChecker(private val context: Context, private val flag: Long, stringRes: Int) : UavChecker(
            Problem(
                    "GNSS_RTK_STATION$flag",
                    1048578,
                    Res.getString(stringRes)
            )
    ) {
        override fun onCheck(uav: Uav): Boolean {
            // The status is widened to Long so it can be compared with the Long flag.
            return uav.rtkData.NetRTKStatus.toLong() == flag
        }

        private val INTERVAL = 15000L
        private var repeatAlarm = false
        private var lastAlarmTime = 0L

        override fun onChecked(uav: Uav, problem: Problem) {
            if (repeatAlarm &&
                    problem.state == 2 &&
                    System.currentTimeMillis() - lastAlarmTime > INTERVAL) {

                Alarm()
                        .message(uav.name!! + problem.message!!)
                        .vibrate(1)
                        .post(context)

                lastAlarmTime = System.currentTimeMillis()
            }
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            // Calls the four-argument onStateChanged overload, passing this checker's context.
            onStateChanged(uav, problem, state, context)
        }
    }

}
