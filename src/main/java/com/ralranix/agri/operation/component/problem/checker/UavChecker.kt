/*
 * Base for checkers that inspect a single Uav: it skips checks while the UAV is offline and stores
 * the problem in uav.problemRepo on each state change. The four-argument onStateChanged posts or
 * removes the warning and alarm for a given context, the same steps the spread sub-checkers write
 * out inline.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context

import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.warningboard.Warning

abstract class UavChecker(problem: Problem): ProblemStateChecker<Uav>(problem){
    override fun check(t: Uav) {
        if (t.isOnline()) super.check(t)
    }

    override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
        uav.problemRepo.put(problem)
    }

    fun onStateChanged(uav: Uav, problem: Problem, state: Int, context: Context) {
        if (state == 1){
            Warning().key("${uav.sn}_${problem.id}")
                    .groupId(uav.hashCode())
                    .message(problem.message!!)
                    .postAdd(context)
            Alarm()
                    .message("${uav.name}${problem.message}")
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
