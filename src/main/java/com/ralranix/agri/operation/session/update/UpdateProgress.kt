/*
 * Tracks byte counts and timing for one transfer and derives the percent done, a sampled speed and
 * the elapsed time.
 */
package com.ralranix.agri.operation.session.update

class UpdateProgress {

    var totalSize = 0L
    var finishSize = 0L
    var speedCounter = 0L
    var speedStart = 0L
    var startTime = 0L

    private var lastSpeed = 0L

    /**
     * The result is truncated: 799 of 1600 bytes gives 49, and a zero total gives 0.
     */
    val percent: Int get() {
        return if (totalSize == 0L) {
            0
        } else {
            (finishSize * 100 / totalSize).toInt()
        }
    }

    val speed: Long get() {
        return lastSpeed
    }

    /**
     * Sums bytes until more than 3000 ms have passed since speedStart, then stores bytes per
     * second. For example, 8000 bytes in 4000 ms gives 2000.
     */
    fun sampleSpeed(value: Int) {
        speedCounter += value
        val ts = System.currentTimeMillis() - speedStart
        if (ts > 3000) {
            //3s采样一次
            val diff = System.currentTimeMillis() - speedStart
            lastSpeed = if (diff == 0L) {
                0
            } else {
                (speedCounter.toDouble() * 1000 / diff).toLong()
            }
            speedCounter = 0
            speedStart = System.currentTimeMillis()
        }
    }

    fun reset() {
        totalSize = 0
        finishSize = 0
        speedCounter = 0
        speedStart = 0
        startTime = 0
        lastSpeed = 0
    }

    val timeUsed: Long get() {
        return System.currentTimeMillis() - startTime
    }

}
