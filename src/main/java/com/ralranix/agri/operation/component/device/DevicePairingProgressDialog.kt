/*
 * Runs mesh pairing for one device behind a progress dialog that cannot be dismissed by back or
 * outside touches. onResume starts a JoinNetworkTask on the session and device set by create, and
 * onPause or the cancel button cancels it. The task keeps sending one pairing command for up to 60
 * seconds and publishes the milliseconds left, which the dialog shows as whole seconds. The
 * outcome goes to OnDevicePairingListener, and success also dismisses the dialog.
 */
package com.ralranix.agri.operation.component.device

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.executor.SimpleProgressTask
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

class DevicePairingProgressDialog : BaseDialogFragment() {
    /**
     * Holds the current task so that start and stop can cancel it.
     */
    private var joinNetworkTask: JoinNetworkTask? = null
    lateinit var device: Device
    lateinit var session: ISession
    private var listener: OnDevicePairingListener? = null

    companion object {
        /**
         * Sets the two lateinit fields that start reads in onResume. Reading them before they are
         * set throws UninitializedPropertyAccessException.
         */
        fun create(session: ISession, device: Device): DevicePairingProgressDialog {
            return DevicePairingProgressDialog().apply {
                this.session = session
                this.device = device
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.operation_dialog_pairing_progress)
        this.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel stops the task and then tells the listener, but it does not dismiss the dialog
        // itself.
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            stop()
            listener?.onPairingCancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // start runs on every resume, so coming back from the background begins a fresh 60-second
        // attempt.
        start(device)
    }

    override fun onPause() {
        super.onPause()
        stop()
    }

    fun setOnDevicePairListener(listener: OnDevicePairingListener?) {
        this.listener = listener
    }

    private fun start(device: Device) {
        // Cancels any earlier task first so that only one pairing loop is running.
        joinNetworkTask?.cancel()
        val messageView = requireView().findViewById<TextView>(R.id.tv_message)
        messageView.text = Res.getString(R.string.operation_0228_103)
        // A WiFi session pairs on channel 0, and every other session uses the channel reported by
        // MeshManager.
        val joinNetworkTask = if (isWifi() == true) {
           JoinNetworkTask(session, device,0)
        } else {
            val channel = MeshManager.getMeshChannel()
            JoinNetworkTask(session, device,channel)
        }
        joinNetworkTask.onProgress {
            val countdownView = requireView().findViewById<TextView>(R.id.tv_countdown)
            // The progress value is the milliseconds left, and integer division drops the
            // fraction. For example, 45500 is shown as 45 followed by the seconds label.
            countdownView.text = (it / 1000).toString() + getString(R.string.operation_second)

        }.onSuccess {
            dismiss()
            listener?.onPairingSuccess(it)
        }.onError {
            // On error the dialog stays open, and what happens next is up to the listener.
            listener?.onPairingError(it)
        }

        this.joinNetworkTask = joinNetworkTask
        joinNetworkTask.start()
    }

    private fun isWifi(): Boolean {
        return session is WiFiSession
    }

    private fun stop() {
        joinNetworkTask?.cancel()
    }


    interface OnDevicePairingListener {
        fun onPairingSuccess(device: Device)
        fun onPairingError(exception: Throwable)
        fun onPairingCancel()
    }

    class JoinNetworkTask(
        val session: ISession, val device: Device,val targetChannel: Int=0
    ) : SimpleProgressTask<Int, Device>() {

        /**
         * Volatile lets the loop in run see, at its next check, a cancel() made from another
         * thread.
         */
        @Volatile
        private var isPairing = false

        override fun run(): Device {
            val appKeyId = 2018L
            val meshId = MeshId.from(MeshManager.getMeshID()).data
            val mobileNodeAddress = MeshManager.getMeshAddress()
            val mobileAddress = DLSMeshEndPoint(mobileNodeAddress)
            // This address is built from the device's type and id and goes into the pairing
            // payload. The command itself is sent to device.address (see the setTo call below).
            val deviceAddress = MeshManager.buildDeviceIP(device.type, device.id)
            // The fixed appKeyId goes into slot 0 of this endpoint's app key. That same array is
            // the pack's linkKey, and slot 0 is copied into both link infos.
            val deviceEndPoint = DLSMeshEndPoint(deviceAddress).apply { linkKeys.appKey[0] = appKeyId }
            Log.d("DEBUG", "====== Discovery RC Pairing ======")
            Log.d("DEBUG", "Mesh ID: ${meshId}")
            Log.d("DEBUG", "Mobile Address: ${mobileNodeAddress}")
            Log.d("DEBUG", "Device Address: ${deviceAddress}")
            Log.d("DEBUG", "==================================")
            val pairingPack = DLSMessagePack().apply {
                type = 16
                priority = 0
                seq = 0
                version = 0
                linkKey = deviceEndPoint.linkKeys.appKey
                // The pairing info is serialized to its buffer, and that buffer becomes the pack's
                // payload.
                payload = DLSPairingInfo().apply {
                    channel=targetChannel
                    id = device.id
                    this.deviceAddress = deviceEndPoint.address
                    this.mobileAddress = mobileAddress.address
                    this.meshId = meshId
                    linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                        priority = 4
                        linkKey[0] = deviceEndPoint.linkKeys.appKey[0]
                    })
                    linkInfos.add(DLSPairingInfo.LinkInfo().apply {
                        priority = 11
                        linkKey[0] = deviceEndPoint.linkKeys.appKey[0]
                    })
                }.buffer
            }
            // The serialized pack travels as a raw buffer inside an XLinkHS command with code 128.
            val pairingCommand = XLinkHSCommand<RawBuffer>(128, RawBuffer::class.java).apply {
                payload = pairingPack.buffer
            }
            //delay sending message.
            val startTime = System.currentTimeMillis()
            isPairing = true
            // startTime is taken before this one-second wait, so the wait counts against the
            // 60-second limit.
            Thread.sleep(1000)

            var count = true;
            var lastTime = 0L
            // The loop stops on whichever comes first: 60 s since startTime, a closed session, a
            // reply, or cancel() clearing isPairing.
            while (System.currentTimeMillis() - startTime < 60000 && session.isOpened && count && isPairing) {
                try {
                    session.call(pairingCommand).retry(1).timeout(1000).setTo(DLSMeshEndPoint(device.address))
                        .execute().result?.let {

                        // Only a non-null result counts as success. It stores the endpoint under
                        // "endpoint" in the device's tags and returns the same device object. A
                        // null result just starts another round.
                        device.tags["endpoint"] = deviceEndPoint
                        count = false
                        return device
                    }
                } catch (e: Exception) {
                        // Timeouts are expected between attempts and are retried silently. Any
                        // other exception is printed, and the loop still carries on.
                        if (e !is CommandTimeoutException) {
                            e.printStackTrace()
                        }
                }


                // Progress is published at most about once a second. Because lastTime starts at 0,
                // the first round always publishes. For example, 5200 ms after start it publishes
                // 54800.
                if (System.currentTimeMillis() - lastTime > 1000) {
                    lastTime = System.currentTimeMillis()
                    publishProgress((60000 - (System.currentTimeMillis() - startTime)).toInt())
                }
            }
            // This line is reached whenever the loop ends without a reply, so a timeout, a closed
            // session and a cancel all throw the same exception.
            throw RuntimeException(Res.getString(R.string.operation_0228_104))
        }

        override fun cancel() {
            super.cancel()
            // Clearing the flag ends the loop at its next condition check, though any send already
            // in progress still runs to completion.
            isPairing = false
        }
    }

}
