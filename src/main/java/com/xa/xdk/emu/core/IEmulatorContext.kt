/*
 * Gives the emulator access to its session through getSession.
 */
package com.xa.xdk.emu.core

interface IEmulatorContext {
    fun getSession(): IEmulatorSession
}
