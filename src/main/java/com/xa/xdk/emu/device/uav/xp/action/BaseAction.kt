/*
 * Base for the drone actions: lifecycle calls go to one owned MetaMotion, and start stops it first
 * so every run begins from a stopped motion.
 */
package com.xa.xdk.emu.device.uav.xp.action

import com.xa.xdk.emu.device.common.IAction
import com.xa.xdk.emu.device.uav.xp.util.MetaMotion
import java.util.Random

abstract class BaseAction : IAction {
    var isRunning = false
    var isCompleted = false
    private var random = Random(1232)

    protected val motion = MetaMotion()

    /**
     * Subclasses give this list to motion when their run begins.
     */
    var interceptors: ArrayList<MetaMotion.Interceptor> = ArrayList<MetaMotion.Interceptor>()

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
