/*
 * A lifecycle contract to start, stop, pause and resume an activity.
 */
package com.xa.xdk.emu.device.common

interface IAction {
    fun start()
    fun stop()
    fun pause()
    fun resume()
}
