package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.link.Link
import com.xa.kit.widget.rc.RCManager

/**
 * Opens a WiFiSession over the WiFi link (or, through RCSessionProxy, an RCSession over the USB link)
 * on a background thread and reports the outcome.
 */
open class WiFiSessionProxy protected constructor(
    private val link: Link,
    private val newSession: (Link) -> WiFiSession,
    /** The type of the remote controller that the link reaches (RC.deviceType), 0 when the link can't tell. */
    private val controllerType: Int
) : ISessionProxy {
    /** Over WiFi the phone is on the hotspot of a WG1 remote controller. */
    constructor(link: Link, option: WiFiSession.Option) : this(link, { WiFiSession(it, option) }, 30)

    private var session: WiFiSession? = null
    private var listener: ISessionProxy.OnSessionStatusListener? = null
    private var tracker: ITracker? = null
    private var startThread: Thread? = null

    override fun setSessionCallTracker(tracker: ITracker) {
        this.tracker = tracker
        session?.setTracker(tracker)
    }

    override fun start() {
        startThread = Thread {
            try {
                val s = newSession(link)
                tracker?.let { s.setTracker(it) }
                session = s
                s.open()
                RCManager.getCurrent().deviceType = controllerType
                listener?.onOpenSuccess()
            } catch (e: Exception) {
                listener?.onOpenFault(ISessionProxy.SessionError(e))
            }
        }.apply { start() }
    }

    override fun stop() {
        val earlySession = session
        earlySession?.close()
        startThread?.interrupt()
        try {
            startThread?.join()
        } catch (e: Exception) {
        }
        if (session !== earlySession) session?.close()
        // With the link closed no controller is linked.
        RCManager.getCurrent().deviceType = 0
        listener?.onDisconnect()
    }

    override fun getSession(): ISession? = session

    override fun isSessionConnect(): Boolean = session?.isOpened() ?: false

    override fun setOnSessionStatusListener(listener: ISessionProxy.OnSessionStatusListener?) {
        this.listener = listener
    }

    override fun dispose() {
        stop()
        session = null
    }
}
