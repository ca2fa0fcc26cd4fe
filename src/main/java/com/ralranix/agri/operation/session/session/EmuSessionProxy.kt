/*
 * Runs a WiFiSession over the given link for the emulator. start() opens it on a background thread
 * and reports success or failure to the status listener. stop() closes the session, waits for that
 * thread and resets the remote controller's device type. The session field is written by the start
 * thread and read by stop, getSession and isSessionConnect.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.Link
import com.xa.kit.widget.rc.RCManager

class EmuSessionProxy(private val link: Link) : ISessionProxy {

    private var session: ISession? = null
    private var listener: ISessionProxy.OnSessionStatusListener? = null
    private var startThread: Thread? = null

    override fun setSessionCallTracker(tracker: ITracker) {

    }

    override fun start() {
        // An exception from constructing or opening the session is wrapped in a SessionError and
        // reported through onOpenFault.
        startThread = Thread(object : Runnable {
            override fun run() {
                try {
                    session = WiFiSession(link, WiFiSession.Option())
                    session?.open()
                    // The emulator's remote controller is its ACS2 (AppEmulatorManager).
                    RCManager.getCurrent().deviceType = 21
                    // The listener is read when open finishes, so one set after start() but before
                    // then is still notified.
                    listener?.onOpenSuccess()
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener?.onOpenFault(ISessionProxy.SessionError(e))
                }
            }
        })

        startThread?.start()
    }

    override fun stop() {
        val t = System.currentTimeMillis()
        // Closes the session seen now, before interrupting and joining the start thread.
        val closed = session
        closed?.close()
        startThread?.interrupt()
        try {
            startThread?.join()
        } catch (e: Exception) {

        }
        // If the start thread assigned a new session while stop() waited, that session is closed
        // as well; the identity check avoids closing the same one twice.
        if (session !== closed) session?.close()
        // With the link closed no controller is linked.
        RCManager.getCurrent().deviceType = 0
    }

    override fun getSession(): ISession? {
        return session
    }

    override fun isSessionConnect(): Boolean {
        return session?.isOpened() ?: false
    }

    override fun setOnSessionStatusListener(listener: ISessionProxy.OnSessionStatusListener?) {
        this.listener = listener
    }

    override fun dispose() {

    }


}
