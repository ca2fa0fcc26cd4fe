/*
 * Keeps a relay session for a list of subscribe topics. start() sets a run flag and launches a
 * thread that tries to open a RemoteSession over a new RemoteLink. stop() clears that flag, waits
 * briefly and closes whatever session is held. Both sides check the flag under this object's
 * monitor, so an attempt that finishes opening after stop() closes its session instead of marking
 * the proxy connected. The push listener is read when each attempt builds its session, so it must
 * be set before start() to reach that session.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ITracker
import com.ralranix.agri.operation.session.core.OnReceivedIotMessagePushListener
import com.ralranix.agri.operation.session.link.iot.RemoteLink

class IotSessionProxy(private val subscribes: List<String>) : ISessionProxy {

    private var session: RemoteSession? = null
    private var isConnected: Boolean = false
    private var isKeepAliveThreadRun: Boolean = false
    private var listener: ISessionProxy.OnSessionStatusListener? = null
    private var pushListener: OnReceivedIotMessagePushListener? = null
    private var keepAliveThread: Thread? = null
    private val retryCount = 5
    /**
     * Makes up to retryCount (5) attempts, each with a new RemoteSession on a new RemoteLink, and
     * stops at the first success. The listener then receives onOpenSuccess, or onOpenFault with
     * the last attempt's exception, unless stop() came first.
     */
    private val keepAliveRunnable = Runnable {
        try {
            var fault: Exception? = null
            retry(retryCount) {
                // Throwing here skips the rest of retry and lands in the outer catch, so no status
                // callback fires after stop().
                if (!isKeepAliveThreadRun) {
                    throw RuntimeException("interrup！！！！！")
                }
                Log.d("IOT_SESSION_PROXY", "iot session keep alive")
                try {
                    Log.d("IOT_SESSION_PROXY", "iot session keep alive, open")
                    val newSession = RemoteSession(RemoteLink())
                    // The session is stored before open() so that stop() can close an attempt that
                    // is still opening.
                    session = newSession
                    newSession.setSubscribes(subscribes)
                    newSession.setOnReceivedIotMessagePushListener(pushListener)
                    newSession.open()
                    newSession.initConfig()
                    // Same monitor as stop()'s write of the flag, so the flag check and setting
                    // isConnected cannot interleave with stop().
                    synchronized(this@IotSessionProxy) {
                        if (!isKeepAliveThreadRun) {
                            newSession.close()
                            // The field is cleared only if it still refers to this attempt's
                            // session.
                            if (session === newSession) {
                                session = null
                            }
                            return@retry true
                        }
                        isConnected = true
                    }
                    Log.d("IOT_SESSION_PROXY", "iot session keep alive, open ok")
                    return@retry true
                } catch (e: Exception) {
                    Log.d("IOT_SESSION_PROXY", "iot session keep alive, open error")
                    e.printStackTrace()
                    fault = e
                    // Closes the failed attempt's session, unless stop() has already set the field
                    // to null.
                    session?.close()
                    return@retry false
                }
            }
            if (isConnected) {
                listener?.onOpenSuccess()
            } else if (isKeepAliveThreadRun) {
                listener?.onOpenFault(ISessionProxy.SessionError(fault))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun setSessionCallTracker(tracker: ITracker) {
    }

    override fun start() {
        isKeepAliveThreadRun = true
        keepAliveThread = Thread(keepAliveRunnable)
        keepAliveThread?.start()
    }

    override fun stop() {
        // join waits at most 100 ms, so an open still running may finish later; the synchronized
        // check in the runnable then closes that session.
        keepAliveThread?.interrupt()
        synchronized(this) {
            isKeepAliveThreadRun = false
        }
        try {
            keepAliveThread?.join(100)
        } catch (e: Exception) {
        }
        Log.d("IOT_SESSION_PROXY", "close session")
        session?.close()
        session = null
        isConnected = false
    }

    /**
     * Calls func until it returns true or number calls have been made. With number 5, all failing,
     * count goes 4, 3, 2, 1, 0, and the fifth false stops the loop. A number of 0 or 1 still calls
     * func once.
     */
    private fun retry(number: Int, func: () -> Boolean) {
        var count = number
        while (!func() && --count > 0) {

        }
    }


    /**
     * The listener of the frames that drones push through the relay; every session this proxy
     * makes gets it.
     */
    fun setOnReceivedIotMessagePushListener(listener: OnReceivedIotMessagePushListener?) {
        pushListener = listener
    }

    override fun getSession(): ISession? {
        return session
    }


    override fun isSessionConnect(): Boolean {
        // True only after an attempt opened while the run flag was set, and reset by stop().
        return isConnected
    }

    override fun setOnSessionStatusListener(listener: ISessionProxy.OnSessionStatusListener?) {
        this.listener = listener
    }

    fun debug(message: String) {
        Log.d(this.javaClass.simpleName, message)
    }

    override fun dispose() {
    }

}
