/*
 * Gives access to a device session and its modules, looked up by type and an optional index.
 */
package com.xa.xdk.emu.device.common

interface ISuperXController {

    fun getDeviceSession(): IDeviceSession

    val modules: List<SuperXModule>

    fun <T : SuperXModule> getModule(moduleType: Int): T?
    fun <T : SuperXModule> getModule(moduleType: Int, moduleIndex: Int): T?
}
