package com.xa.xdk.device

/**
 * Whether a device still answers: each sighting (positive) refills a count of update passes, each
 * pass without one (negative) spends one, and the device is on line while any are left.
 */
class DeviceLinkStatus(val deviceId: String) {
    private var counter = 0

    val isOnLine: Boolean
        get() = counter > 0

    fun positive() {
        counter = MAX_COUNT
    }

    fun negative() {
        if (counter > 0) {
            counter--
        }
    }

    companion object {
        /** Update passes (about one a second) a device stays on line after it was last heard. */
        const val MAX_COUNT = 5
    }
}
