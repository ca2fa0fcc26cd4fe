/*
 * Forwards every ISessionProxy call to the proxy currently installed in sessionProxy, shared
 * process-wide as a singleton. While sessionProxy is null, commands are ignored and queries return
 * false, null or SessionType.UNKNOWN.
 */
package com.ralranix.agri.mapping.rover

import com.ralranix.agri.mapping.rover.model.IDevice
import com.ralranix.agri.operation.session.core.ISession

object SessionManager : ISessionProxy {

    /**
     * Must be assigned before open() does anything. Replacing it redirects all later calls, and a
     * listener set earlier stays with the old proxy.
     */
    var sessionProxy: ISessionProxy? = null

    override fun open() {
        sessionProxy?.open()
    }

    override fun close() {
        sessionProxy?.close()
    }

    override fun isOpen(): Boolean {
        // Comparing with true turns the null from a missing proxy into false.
        return sessionProxy?.isOpen() == true
    }

    override fun isDeviceConnected(): Boolean {
        return sessionProxy?.isDeviceConnected() == true
    }

    override fun getDevice(): IDevice? {
        return sessionProxy?.getDevice()
    }

    override fun setDevice(device: IDevice) {
        sessionProxy?.setDevice(device)
    }

    override fun getSession(): ISession? {
        return sessionProxy?.getSession()
    }

    override fun getSessionType(): ISessionProxy.SessionType {
        return sessionProxy?.getSessionType() ?: ISessionProxy.SessionType.UNKNOWN
    }

    override fun setLastDevice(device: IDevice) {
        sessionProxy?.setLastDevice(device)
    }

    override fun getLastDevice(): IDevice? {
        return sessionProxy?.getLastDevice()
    }

    override fun setSessionListener(listener: ISessionProxy.SessionListener) {
        sessionProxy?.setSessionListener(listener)
    }
}
