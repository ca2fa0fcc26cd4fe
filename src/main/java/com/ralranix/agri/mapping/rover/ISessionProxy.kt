/*
 * Declares how a device session is opened, closed and reported. Callers pick a device with
 * setDevice, call open, and receive SessionListener callbacks as the open progresses, succeeds or
 * fails. setLastDevice and getLastDevice keep one remembered device across runs.
 */
package com.ralranix.agri.mapping.rover

import com.ralranix.agri.mapping.rover.model.IDevice
import com.ralranix.agri.operation.session.core.ISession

interface ISessionProxy {

    enum class State {
        OPENING, OPENED, CLOSE
    }

    /**
     * The type number is what RcSessionProxy persists as the last rover type, so existing values
     * should keep their numbers.
     */
    enum class SessionType(val type: Int) {
        UNKNOWN(0), BT(1), MESH(2)
    }

    fun open()

    fun close()

    fun isOpen(): Boolean

    fun isDeviceConnected(): Boolean

    fun setDevice(device: IDevice)

    fun getDevice(): IDevice?

    fun getSession(): ISession?

    fun getSessionType(): SessionType

    fun setLastDevice(device: IDevice)

    fun getLastDevice(): IDevice?

    fun setSessionListener(listener: SessionListener)

    interface SessionListener {
        fun onSessionOpening(progress: Int)
        fun onSessionOpened(device: IDevice)
        fun onSessionClosing()
        fun onSessionClosed()

        fun onSessionError(throwable: Throwable)
    }
}
