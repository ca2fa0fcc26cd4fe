/*
 * Names ten remote-control states as singleton objects, each carrying an integer id from the
 * companion's constants, 0 through 9. Because equals compares only statusId, statuses are matched
 * by their id rather than by their object identity.
 */
package com.ralranix.agri.operation.component.uav.remote_control.v1

sealed class UavRemoteControlStatus(val statusId: Int) {
    object CURRENT : UavRemoteControlStatus(CONTROL_STATUS_CURRENT)
    object LEFT : UavRemoteControlStatus(CONTROL_STATUS_LEFT)
    object LEFT_SPIN : UavRemoteControlStatus(CONTROL_STATUS_LEFT_SPIN)
    object RIGHT : UavRemoteControlStatus(CONTROL_STATUS_RIGHT)
    object RIGHT_SPIN : UavRemoteControlStatus(CONTROL_STATUS_RIGHT_SPIN)
    object FRONT : UavRemoteControlStatus(CONTROL_STATUS_FRONT)
    object AFTER : UavRemoteControlStatus(CONTROL_STATUS_AFTER)
    object HOVER : UavRemoteControlStatus(CONTROL_STATUS_HOVER)
    object DOWN : UavRemoteControlStatus(CONTROL_STATUS_DOWN)
    object CLIMB : UavRemoteControlStatus(CONTROL_STATUS_CLIMB)

    companion object {
        val CONTROL_STATUS_CURRENT = 0x0
        /**
         * These ids can be read from anywhere but assigned only inside the companion, and
         * CURRENT's id is a fixed val.
         */
        var CONTROL_STATUS_LEFT = 0x1
            private set
        var CONTROL_STATUS_LEFT_SPIN = 0x2
            private set
        var CONTROL_STATUS_RIGHT = 0x3
            private set
        var CONTROL_STATUS_RIGHT_SPIN = 0x4
            private set
        var CONTROL_STATUS_FRONT = 0x5
            private set
        var CONTROL_STATUS_AFTER = 0x6
            private set
        var CONTROL_STATUS_HOVER = 0x7
            private set
        var CONTROL_STATUS_DOWN = 0x8
            private set
        var CONTROL_STATUS_CLIMB = 0x9
            private set
    }

    /**
     * Example: CLIMB equals any UavRemoteControlStatus whose statusId is 9, while null or a value
     * of another type gives false.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is UavRemoteControlStatus && other.statusId == this.statusId
    }
}
