/*
 * Base for rover actions that forwards start, stop, pause and resume to one shared RoverMetaMotion
 * and keeps isCompleted and isRunning flags for subclasses to set. start calls stop first, so a
 * motion that is already running is halted before it starts again.
 */
package com.xa.xdk.emu.device.rover.action

import com.xa.xdk.emu.device.common.IAction
import com.xa.xdk.emu.device.rover.util.RoverMetaMotion
import com.xa.xdk.emu.device.uav.xp.util.MetaMotion
import java.util.ArrayList
import java.util.Random

abstract class BaseRoverAction : IAction {
    var isCompleted: Boolean = false
    var isRunning: Boolean = false

    private var random: Random = Random(1232)
    protected val motion: RoverMetaMotion = RoverMetaMotion()
    var interceptors: ArrayList<MetaMotion.Interceptor> = arrayListOf<MetaMotion.Interceptor>()

    override fun start() {
        stop()
        motion.start()
    }

    override fun stop() {
        motion.stop()
    }

    override fun pause() {
        motion.pause()
    }

    override fun resume() {
        motion.resume()
    }
}
