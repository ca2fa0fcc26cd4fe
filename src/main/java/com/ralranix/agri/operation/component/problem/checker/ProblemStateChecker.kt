package com.ralranix.agri.operation.component.problem.checker

import android.util.Log

import com.ralranix.agri.operation.base.model.problem.Problem

/**
 * Keeps a debounced state per problem: 0 none, 1 just occurred, 2 ongoing, 3 just cleared. State 1
 * needs occurEventThreshold (2) positive onCheck results in a row; a negative in between resets
 * occurTime.
 */
abstract class ProblemStateChecker<T> (val problem: Problem) : Checker<T> {

    private var check = false
    private var lastCheck = false
    private var lastState = 0;
    private var occurTime = 0;
    private var occurEventThreshold = 2;

    open fun onStateChanged(uav: T, problem: Problem, state: Int) {
    }

    open fun onChecked(uav: T, problem: Problem) {

    }

    override fun check(t: T) {
        check = onCheck(t)
        // Snapshot compared below, so onStateChanged fires once per transition and never when
        // state 2 stays 2.
        lastState = problem.state
        if (!isLastCheck() && !isCheck()) {
            //last case [N], this case [N] , end case [N]
            problem.state = 0
            occurTime = 0
            lastCheck = check
        } else if (!isLastCheck() && isCheck()) {
            //last case [N], this case [Y] , end case [Y]
            occurTime++
            if (occurTime >= occurEventThreshold) {
                problem.state = 1
                occurTime = 0
                // lastCheck turns true only here, so state 3 always follows a reported state 1.
                lastCheck = check
            }
        } else if (isLastCheck() && isCheck()) {
            //last case [Y], this case [Y] , end case [Y]
            problem.state = 2
            occurTime = 0
            lastCheck = check
        } else if (isLastCheck() && !isCheck()) {
            //last case [Y], this case [N] , end case [N]
            problem.state = 3
            occurTime = 0
            lastCheck = check
        }

        if (lastState != problem.state) {
            Log.d("DEBUG", "state changed: ${problem.id}, state=${problem.state}")
            onStateChanged(t, problem, problem.state)
        }

        onChecked(t, problem)
    }

    abstract fun onCheck(uav: T): Boolean

    private fun isCheck(): Boolean {
        return check
    }

    private fun isLastCheck(): Boolean {
        return lastCheck
    }
}
