/*
 * Tracks when data was last refreshed and reports it stale once more than interval milliseconds
 * have passed. invalidate resets the time to 0, so the next check is stale; a non-positive
 * interval such as ALWAYS_UPDATE is always stale.
 */
package com.ralranix.agri.operation.base.util

class DataUpdateState(var interval: Long) {
    companion object {
        const val ALWAYS_UPDATE = -1
    }

    var updateAt: Long = 0
        private set

    fun invalidate() {
        updateAt = 0
    }

    fun update() {
        updateAt(System.currentTimeMillis())
    }

    fun updateAt(timestamp: Long) {
        updateAt = timestamp
    }

    fun isInvalidate(): Boolean {
        return isInvalidate(interval)
    }

    fun isInvalidate(interval: Long): Boolean {
        return interval <= 0 || System.currentTimeMillis() - updateAt > interval
    }
}
