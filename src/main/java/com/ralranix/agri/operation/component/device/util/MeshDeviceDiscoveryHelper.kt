/*
 * Runs mesh device discovery on a background task and passes its progress to a Callback.
 * startDiscovery cancels the stored task and builds a DiscoveryDeviceTask on the current session,
 * copying discoveryTime and usePairingProfile into it. It then wires the task's progress, success
 * and error to the callback and starts it. The task can first write a pairing config and wait for
 * a stable link, then broadcasts find commands until it is cancelled or time runs out, publishing
 * each found device and status text as a Progress. stopDiscovery cancels the stored task.
 */
package com.ralranix.agri.operation.component.device.util

import android.content.Context
import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.SimpleProgressTask
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.session.XLinkProfileUtils

class MeshDeviceDiscoveryHelper(val context: Context, var session: ISession?, val callback: Callback) : IDeviceDiscoveryHelper {

    interface Callback {
        fun onMeshDeviceFound(device: DiscoveryDevice)
        fun onMeshDeviceDiscoveryStatus(status: Int, message: String)
        fun onMeshDeviceDiscoveryError(e: Throwable)
        fun onMeshDeviceDiscoveryStarted()
        fun onMeshDeviceDiscoveryStopped()
    }

    private var task: DiscoveryDeviceTask? = null
    /**
     * Milliseconds: 5 * 60 * 1000 = 300000, five minutes. It is copied into the task at start, so
     * changing it later does not affect a running discovery.
     */
    var discoveryTime = 5 * 60 * 1000
    var usePairingProfile = true

    override fun isDiscovering(): Boolean {
        // Reports false before any discovery has been started.
        return task?.isDiscovering ?: false
    }

    override fun startDiscovery() {
        // Only the stored task is cancelled, so one task at a time reports to the callback.
        task?.cancel()
        // With a null session nothing starts and no callback fires, though the previous task is
        // already cancelled.
        session?.run {
            val task = DiscoveryDeviceTask(this).apply {
                discoveryTime = this@MeshDeviceDiscoveryHelper.discoveryTime
                usePairingProfile = this@MeshDeviceDiscoveryHelper.usePairingProfile
            }
            task.onProgress {
                if (it != null) {
                    // One Progress may carry a device, a message, or both, and each is delivered
                    // separately.
                    it.foundDevice?.run {
                        callback.onMeshDeviceFound(this)
                    }
                    // Status is 0 unless the task set it, as the pairing step does with 1006.
                    if (it.message != null) {
                        callback.onMeshDeviceDiscoveryStatus(it.status, it.message!!)
                    }
                }
            }.onSuccess {
                callback.onMeshDeviceDiscoveryStopped()
            }.onError {
                callback.onMeshDeviceDiscoveryError(it)
            }
            // Stored before start so stopDiscovery and isDiscovering can reach it.
            this@MeshDeviceDiscoveryHelper.task = task
            task.start()
            callback.onMeshDeviceDiscoveryStarted()
        }
    }

    override fun stopDiscovery() {
        task?.cancel()
    }

    class DiscoveryDeviceTask(private val session: ISession) : SimpleProgressTask<DiscoveryDeviceTask.Progress, Boolean>() {

        /**
         * Default of 8 minutes, replaced by the helper's value before start.
         */
        var discoveryTime = 8 * 60 * 1000
        var usePairingProfile = true

        override fun run(): Boolean {
            Log.d("DEBUG", "${Thread.currentThread()} start device discovery...")

            // Taken before the pairing steps, so their time counts against discoveryTime.
            val startTime = System.currentTimeMillis()

            Progress().apply {
                message = Res.getString(R.string.operation_0228_259)
                publishProgress(this)
            }

            if (usePairingProfile) {

                val meshAddress = UsbEndPoint(MeshManager.getMeshAddress()).address
                val meshId = MeshId.from("FFFFFFFF").data

                Progress().apply {
                    message = OperationRes.getDetectingCommStatus()
                    publishProgress(this)
                }

                XLinkProfileUtils.ping(session, 500, 10)

                Progress().apply {
                    message = OperationRes.getInitializingNetwork()
                    publishProgress(this)
                }

                // Retries the config write once per second until it succeeds or the task stops.
                // WiFi sessions use a separate write call.
                while (isRunning) {
                    try {
                        if (session is WiFiSession) {
                            XLinkProfileUtils.writeConfigByWiFi(session, meshAddress, meshId)
                        } else {
                            XLinkProfileUtils.writeConfig(session, 0, meshAddress, meshId)
                        }
                        break
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d("DEBUG", "lost network, sleep 1000ms")
                        Thread.sleep(1000)
                    }
                }

                XLinkProfileUtils.exitConfigMode(session, 20, false)

                val connectStartTime = System.currentTimeMillis()

                var connectCounter = 0
                var currentDuration = 0L

                // wait until 8 consecutive config reads succeed
                while (isRunning) {
                    try {
                        session.call(
                            XLinkHSCommands.readConfig(36, 4, true)
                        ).timeout(500).retry(0).execute()
                        connectCounter++
                    } catch (e: Exception) {
                        // Any failed read resets the count, so the eight successes must come in a
                        // row. This loop has no time limit, and only cancelling ends it early.
                        connectCounter = 0
                    }
                    if (connectCounter == 8) {
                        break
                    }
                    // Whole seconds since the config mode was exited. For example, at 2300 ms the
                    // value is 2.
                    val duration = (System.currentTimeMillis() - connectStartTime) / 1000
                    // Publishes once per new second and skips second 0, so the counter text
                    // updates at most once a second.
                    if (duration > 0 && currentDuration != duration) {
                        Progress().apply {
                            message = OperationRes.getAwaitNetWorkConnect() + "(" + duration + ")"
                            publishProgress(this)
                        }
                    }
                    currentDuration = duration
                }

            }

            Progress().apply {
                message = OperationRes.getPairingTiles()
                status = 1006
                publishProgress(this)
            }

            Thread.sleep(1500)

            var counter = 0

            // Stops when cancel clears isDiscovering or the limit passes. For example, with 300000
            // ms and 60 s spent pairing, about 240 s remain for broadcasts.
            while (isDiscovering && (System.currentTimeMillis() - startTime < discoveryTime)) {
                try {
                    Progress().apply {
                        // counter cycles the dot suffix through 0 to 5 dots.
                        message = Res.getString(R.string.operation_0228_305) + getDotString(counter++, 6)
                        publishProgress(this)
                    }
                    val to = DLSMeshEndPoint(MeshManager.getBroadcastAddress())
                    // Kept in the field so cancel() can cancel this call. A new broadcast is
                    // issued on each pass, 500 ms apart.
                    call = session.call(DLSFindCommand<RawBuffer>(RawBuffer::class.java)).setTo(to).retry(1).timeout(1000)
                    call?.asyncCall(object : BroadCallback {
                        override fun onBroading(buffer: ByteArray) {
                            // Every reply is parsed and published without filtering, so the same
                            // device can be reported more than once.
                            val device = DiscoveryDevice.from(buffer)
                            Log.d("DEBUG", "found device: $device")
                            Progress().apply {
                                foundDevice = device
                                publishProgress(this)
                            }
                        }

                        override fun onBroadFinished(bufferList: MutableList<ByteArray>?) {
                        }

                        override fun onBroadStarted(success: Boolean) {
                        }

                    })
                } catch (e: Exception) {
                    // A failed broadcast is only logged, and the loop tries again on the next
                    // pass.
                    e.printStackTrace()
                }
                Thread.sleep(500)
            }

            // Cleared here as well, so isDiscovering also reads false after a timeout and not only
            // after cancel.
            isDiscovering = false
            Progress().apply {
                message = OperationRes.getSearchCompleted()
                publishProgress(this)
            }
            Log.d("DEBUG", "${Thread.currentThread()} stop device discovery...")
            return true
        }

        // animated "..." suffix, 0 to max - 1 dots
        private fun getDotString(displayCount: Int, max: Int): String {
            // For example, a displayCount of 8 with a max of 6 gives 2 dots.
            val count = displayCount % max
            val sb = StringBuilder()
            for (i in 0 until count) {
                sb.append(".")
            }
            return sb.toString()
        }

        /**
         * Written only by start, cancel and run, and read by the broadcast loop condition.
         */
        var isDiscovering = false
            private set

        private var call: ISessionCall<*>? = null

        override fun start() {
            // Set before super.start so the broadcast loop sees true when it is reached.
            isDiscovering = true
            super.start()
        }

        override fun cancel() {
            isDiscovering = false
            // Cancels the in-flight broadcast as well as ending the loop.
            call?.cancel()
            super.cancel()
        }

        /**
         * A fresh instance is built for each publish, and unset fields stay null or 0.
         */
        inner class Progress {
            var message: String? = null
            var foundDevice: DiscoveryDevice? = null
            var status: Int = 0
        }
    }
}
