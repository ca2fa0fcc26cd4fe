package com.ralranix.agri.operation.component.route.upload

/**
 * One tick of the countdown before take-off, all in milliseconds: what remains, the whole count
 * and the step between ticks.
 */
class CountDownEvent(countdown: Int, count: Int, delta: Int) {
    val remainingTime: Int = countdown
    val totalTime: Int = count
    val step: Int = delta

    override fun toString(): String = "CountDownEvent(remainingTime=$remainingTime, totalTime=$totalTime, step=$step)"
}
