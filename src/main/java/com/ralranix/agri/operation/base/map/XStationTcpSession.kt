/*
 * Owns one TCP link to a station, the Wi-Fi session built on it and a heartbeat thread, reached
 * through the lazily created companion instance. open builds the link and session, opens the
 * session, then starts the heartbeat. close closes the session, drops both references, then stops
 * and joins the thread. openTcpChannel works on any session passed in.
 */
package com.ralranix.agri.operation.base.map

import android.util.Log

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.wifi.TCPLink
import com.ralranix.agri.operation.session.link.wifi.TCPLinkOption
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSExtCmdOpenTcpChannel
import com.ralranix.agri.operation.session.session.WiFiSession

class XStationTcpSession {
    companion object {
        private var _instance: XStationTcpSession? = null
        val instance: XStationTcpSession
            get() {
                if (_instance == null) {
                    _instance = XStationTcpSession()
                }
                return _instance!!
            }

        /**
         * Sends the open-channel command with fixed source port 1234 and target port 5555 to the
         * local endpoint with package type 2 and a timeout of 500. Any exception, including a
         * result of another type, is printed and swallowed.
         */
        fun openTcpChannel(session: ISession, sourceIp: String, targetIp: String) {
            try {
                var sourcePort = 1234
                var targetIp = targetIp
                var targetPort = 5555

                val tip = ("TCPLink set net sourceIp=" + sourceIp + " sourcePort="
                        + sourcePort + "  targetIp=" + targetIp + "  targetPort=" + targetPort)

                println(tip)

                val cmd = XLinkHSCommands.openTcpChannel(sourceIp, sourcePort, targetIp, targetPort)
                val fu = session.call(cmd)
                    .setTo(XLinkEndPoint.local.packageType(2))
                    .timeout(500).execute()

                val result = fu.result as XLinkHSExtCmdOpenTcpChannel.Result
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var link: ILink? = null
    var session: ISession? = null
        private set
    var endPoint: IEndPoint? = null
    private var keepDogThread: Thread? = null
    private var linkOption = TCPLinkOption()
    var keepDogOpened = false

    @Throws(Exception::class)
    fun open() {
        // A second open while a link exists does nothing, so no second heartbeat thread starts.
        if (link != null) return
        link = TCPLink(linkOption)
        session = WiFiSession(link as TCPLink, WiFiSession.Option())
        try {
            session?.open()
        } catch (e: Exception) {
            close()
            throw e
        }
        keepDogOpened = true
        keepDogThread = Thread(keepDogRunnable)
        keepDogThread?.start()
    }

    fun close() {
        try {
            session?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        link = null
        session = null
        try {
            // The flag is cleared before the interrupt so the loop stops whether it is sleeping or
            // about to recheck; join makes close wait for it.
            keepDogOpened = false
            keepDogThread?.interrupt()
            keepDogThread?.join()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Sends a heartbeat over the TCP link every 10 seconds while the session is open.
    private val keepDogRunnable = Runnable {
        try {
            while (keepDogOpened) {
                // An interrupt during this sleep leaves the loop through the outer catch.
                Thread.sleep(10000)
                // The field is re-read on each pass, so no heartbeat is sent once close has
                // cleared the link.
                val tcpLink = link as? TCPLink
                if (tcpLink != null) {
                    try {
                        Log.d("Station", "send hearbeat to station...")
                        tcpLink.sendHeartbeat()
                    } catch (e: InterruptedException) {
                        break
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            close()
        }
    }

    fun isOpened(): Boolean {
        return session?.isOpened() == true
    }
}
