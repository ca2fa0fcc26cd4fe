package com.ralranix.agri.operation.component.route.upload

/**
 * One tick of the countdown before take-off, all in milliseconds.
 */
class CountDownEvent(val remainingTime: Int, val totalTime: Int, val step: Int) {
    override fun toString(): String = "CountDownEvent(remainingTime=$remainingTime, totalTime=$totalTime, step=$step)"
}
