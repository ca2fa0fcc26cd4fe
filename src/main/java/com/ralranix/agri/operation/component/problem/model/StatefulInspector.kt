/*
 * Turns a sequence of boolean match results into edge states by comparing each result with the
 * previous one. Each setMatch also moves the old state into lastState, so isStateChanged reports
 * whether the newest call changed it.
 */
package com.ralranix.agri.operation.component.problem.model

class StatefulInspector {

    companion object {
        const val STATE_NONE = 0
        const val STATE_ARISE = 1
        const val STATE_CONTINUE = 2
        const val STATE_RETIRE = 3
    }

    private var match = false

    var lastState = STATE_NONE
        private set
    var state = STATE_NONE
        private set

    fun setMatch(m: Boolean) {
        val lastMatch = this.match
        this.match = m
        lastState = state
        // For example, inputs false, true, true, false give NONE, ARISE, CONTINUE, RETIRE.
        state = if(!lastMatch && !m) {
            /**当前未匹配，之前也未匹配，状态设置为无*/
            STATE_NONE
        } else if(!lastMatch && m) {
            /**当前匹配，之前未匹配，状态设置为已出现*/
            STATE_ARISE
        } else if(lastMatch && m) {
            /**当前匹配，之前也匹配，状态设置为持续*/
            STATE_CONTINUE
        } else if(lastMatch && !m) {
            /**当前未匹配，之前是匹配的，状态设置为已消失*/
            STATE_RETIRE
        } else {
            STATE_NONE
        }
    }

    /**
     * This compares states, not matches, so CONTINUE after CONTINUE or NONE after NONE reports
     * false.
     */
    fun isStateChanged(): Boolean {
        return lastState != state
    }

    fun setAndCheckChanged(m: Boolean): Boolean {
        setMatch(m)
        return isStateChanged()
    }

    /**
     * After reset, the next true input gives STATE_ARISE again.
     */
    fun reset() {
        match = false
        lastState = STATE_NONE
        state = STATE_NONE
    }
}
