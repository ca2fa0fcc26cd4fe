/*
 * Holds the changing state of one transfer: a status, the byte counts behind percent, and a speed
 * sampled over windows of at least three seconds. reset puts every field back to its start value
 * so the object can be reused.
 */
package com.xa.xdk.update.smarttank.util

class Progress{


    var status: Status = Status.NOTSTART


    var totalSize: Long = 0
    var finishSize: Long = 0

    var speedCounter = 0L
    var speedStart = 0L

    var startTime = 0L

    private var lastSpeed = 0L

    val percent:Int
        get() {
            if(totalSize <= 0){
                return 0
            }
            // For example, 512 of 2048 bytes gives 25. A total of zero or less gives 0, which
            // avoids dividing by zero.
            return (finishSize * 100 / totalSize).toInt()
        }

    fun getSpeed(): Long = lastSpeed
    fun sampleSpeed(bytes: Int) {
        speedCounter += bytes
        // For example, 32000 bytes counted over 3200 ms give 10000 bytes per second. Counting then
        // restarts from the current time.
        if (System.currentTimeMillis() - speedStart > 3 * 1000) {
            val timeUsed = System.currentTimeMillis() - speedStart
            lastSpeed = if (timeUsed == 0L) 0 else (speedCounter.toDouble() * 1000 / timeUsed).toLong()
            speedCounter = 0
            speedStart = System.currentTimeMillis()
        }
    }

    fun reset() {
        status = Status.NOTSTART
        totalSize = 0L
        finishSize = 0L
        speedCounter = 0L
        speedStart = 0L
        startTime = 0L
        lastSpeed = 0L
    }

    fun getTimeUsed(): Long = System.currentTimeMillis() - startTime

    override fun toString(): String {
        return "Progress(status=$status, totalSize=$totalSize, finishSize=$finishSize, speedCounter=$speedCounter, speedStart=$speedStart, startTime=$startTime, lastSpeed=$lastSpeed)"
    }

    enum class Status {
        NOTSTART,
        DOING,
        DONE,
        ERROR
    }
}
