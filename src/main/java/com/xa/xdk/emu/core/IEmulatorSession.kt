package com.xa.xdk.emu.core

interface IEmulatorSession {
    /**
     * Send data to the target
     * @param buffer The payload data
     * @param endPoint The address of the target
     */
    fun sendTo(buffer: ByteArray, endPoint: Any)
}
