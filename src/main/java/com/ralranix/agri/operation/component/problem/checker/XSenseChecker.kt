/*
 * Tracks device status values 2 through 9 for a Uav by running eight status checkers, built once
 * in init, on every check call. A checker matches when module 21 reports online and the Uav's
 * device status equals that checker's flag. Each checker has its own Problem id, so each status
 * gets its own warning entry. In onStateChanged, STATE_ARISE posts a warning and an alarm, and
 * STATE_RETIRE posts removal of the same warning.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context
import androidx.annotation.StringRes
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.model.StatefulInspector
import com.ralranix.agri.operation.component.problem.warningboard.Warning

class XSenseChecker(context: Context) : Checker<Uav> {

    /**
     * Filled only in init; check runs the checkers in insertion order, so every status is checked
     * on each call.
     */
    private val checkers: ArrayList<Checker<Uav>> = ArrayList()

    /**
     * Each flag is paired with its own string resource, so adding a status means adding one line
     * here with a matching resource.
     */
    init {
        checkers.add(XSenseStatusChecker(context, 2, R.string.xsense_status_02))
        checkers.add(XSenseStatusChecker(context, 3, R.string.xsense_status_03))
        checkers.add(XSenseStatusChecker(context, 4, R.string.xsense_status_04))
        checkers.add(XSenseStatusChecker(context, 5, R.string.xsense_status_05))
        checkers.add(XSenseStatusChecker(context, 6, R.string.xsense_status_06))
        checkers.add(XSenseStatusChecker(context, 7, R.string.xsense_status_07))
        checkers.add(XSenseStatusChecker(context, 8, R.string.xsense_status_08))
        checkers.add(XSenseStatusChecker(context, 9, R.string.xsense_status_09))
    }

    override fun check(uav: Uav) {
        for (i in 0 until checkers.size) {
            checkers[i].check(uav)
        }
    }

    /**
     * The Problem id embeds the flag as written, so flag 5 gives "UAV_PROBLEM_XSENSE_STATUS_5"
     * rather than "_05". The message is the module name string followed by the status string.
     */
    private inner class XSenseStatusChecker(private val context: Context, private val flag: Long, @StringRes stringRes: Int): UavChecker(Problem("UAV_PROBLEM_XSENSE_STATUS_${flag}", 1048582, "${Res.getString(R.string.module_name_0x15)}${Res.getString(stringRes)}")) {

        override fun onCheck(uav: Uav): Boolean {
            // deviceStatus is widened to Long because flag is Long; a match needs both the online
            // module and an exact status equality.
            return uav.moduleManager.isOnline(21) && uav.xSenseData.deviceStatus.toLong() == flag
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            if(state == StatefulInspector.STATE_ARISE) {
                // The key joins the Uav's sn with the problem id, so the same status on two Uavs
                // gives two warnings; groupId is the Uav's hashCode.
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode()).message(problem.message!!).postAdd(context)
                // message plus vibrate(1) sets both the SPEAK and VIBRATE bits, giving action 3.
                Alarm().message("${uav.name!!}${problem.message!!}").vibrate(1).post(context)
            }
            if(state == StatefulInspector.STATE_RETIRE) {
                // The key and groupId are built the same way as on arise, so removal matches the
                // warning posted then; no message is needed.
                Warning().key("${uav.sn}_${problem.id}").groupId(uav.hashCode()).postRemove(context)
            }
        }

        override fun onChecked(uav: Uav, problem: Problem) {
        }
    }
}
