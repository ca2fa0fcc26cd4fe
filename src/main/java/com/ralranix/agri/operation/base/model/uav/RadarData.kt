/*
 * Holds the state of four radar modules, one per direction. The FRONT, BACK, RIGHT and LEFT
 * constants are indexes into radars. mapIndexFromHDLS2Radar turns a CAN id into such an index, or
 * into -1.
 */
package com.ralranix.agri.operation.base.model.uav

class RadarData {

    /**
     * Each Radar gets its own array index as direction, so radars[LEFT].direction equals LEFT.
     */
    val radars = Array(4) { index ->
        Radar(index)
    }

    class Radar(val direction: Int = 0) {
        var online: Boolean = false

        /** The looper writes the module's link state under this name; readers use online. */
        @set:JvmName("setIsOnline")
        var isOnline: Boolean
            get() = online
            set(value) {
                online = value
            }
        var exist: Boolean = false
        var firmware: Long = 0
        var distance: Int = 0
        var status: Int = 0
    }

    companion object {

        const val FRONT = 0
        const val BACK = 1
        const val RIGHT = 2
        const val LEFT = 3

        /**
         * The ids do not follow the constants' order. 0x02 maps to LEFT (3) and 0x03 maps to BACK
         * (1). Any other id gives -1, which callers must reject before indexing radars.
         */
        fun mapIndexFromHDLS2Radar(canId: Int): Int {
            return when (canId) {
                0x01 -> {
                    FRONT
                }
                0x02 -> {
                    LEFT
                }
                0x03 -> {
                    BACK
                }
                0x04 -> {
                    RIGHT
                }
                else -> {
                    -1
                }
            }
        }
    }

}
