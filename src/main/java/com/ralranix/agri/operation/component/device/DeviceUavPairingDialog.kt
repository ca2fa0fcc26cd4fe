/*
 * Shows a full-screen progress dialog that the user can't dismiss with back or an outside tap,
 * runs a UAV pairing task over the current session and turns its result into a Device. The caller
 * sets uav, session, deviceId, deviceType and save before the dialog resumes. onResume builds the
 * task, wires its progress, success and error callbacks, and starts it, while onPause cancels it.
 * On success the pairing info's link keys are sorted into a key store and attached as a mesh
 * endpoint tag. The device is then saved to the private database if requested and handed to the
 * listener before the dialog closes.
 */
package com.ralranix.agri.operation.component.device

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.session.RCSession
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

import java.io.IOException
import java.util.concurrent.TimeoutException

class DeviceUavPairingDialog : BaseDialogFragment() {
    private var listener: OnDevicePairingListener? = null
    private var mMessage: String? = null
    private var task: UavPairTask? = null

    /**
     * These lateinit fields must be set before onResume, because the task and the success handler
     * read them and an unset lateinit field throws.
     */
    lateinit var uav: Uav
    lateinit var session: ISession
    var deviceType = 0
    /**
     * When false, a successful pairing is still reported to the listener, but no DeviceEntity is
     * written.
     */
    var save = true
    lateinit var deviceId: ByteArray

    fun setOnDevicePairListener(listener: OnDevicePairingListener?) {
        this.listener = listener
    }

    private lateinit var tv_message: TextView
    private lateinit var tv_countdown: TextView
    private lateinit var btn_cancel: Button
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.operation_dialog_pairing_progress)
        tv_message = v.findViewById(R.id.tv_message)
        // Applies text given to setMessage before the view existed; setMessage handles calls made
        // after this point.
        tv_message.text = mMessage ?: ""
        tv_countdown = v.findViewById(R.id.tv_countdown)
        // With cancelling turned off, the cancel button is how the user stops pairing.
        isCancelable = false
        btn_cancel = v.findViewById(R.id.btn_cancel)
        btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only a task that is still running is cancelled, but the listener hears
                // onPairingCancel in either case.
                if (task != null && task!!.isRunning) {
                    task?.cancel()
                }
                listener?.onPairingCancel()
                dismiss()
            }
        })
        return v
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent, match-parent window lets the layout draw its own panel over the screen
        // dimmed to 0.25.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.setDimAmount(0.25f)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // This overwrites any text from setMessage on every resume.
        tv_message.text = Res.getString(R.string.operation_0228_105);

        // A Wi-Fi session pairs on channel 0 and an RC session on the current mesh channel. Any
        // other session is announced as an error and the dialog closes without building a new
        // task.
        if (session is WiFiSession) {

            // A fresh task is built on each resume, since onPause cancels the previous one.
            task = UavPairTask(session, uav, 0)
        } else if (session is RCSession) {

            task = UavPairTask(session, uav, MeshManager.getMeshChannel())
        } else {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_106));
            KitUtil.speak(Res.getString(R.string.operation_0228_106));
            dismiss()
        }
        task?.onProgress(object : AbstractProgressTask.Action<Int> {
            override fun call(i: Int) {
                // Callbacks can arrive after the fragment is detached, so views are touched only
                // while it is added.
                if (isAdded) {
                    // The value is divided by 1000 with integer division, so 9500 shows as 9s.
                    tv_countdown.text = "${i / 1000}s"
                }
            }
        })
        task?.onSuccess(object : AbstractProgressTask.Action<DLSPairingInfo> {
            override fun call(dlsPairingInfo: DLSPairingInfo) {
                if(!isAdded){return}
                val message = Res.getString(R.string.main_uav_pairing_message_completed)
                KitUtil.showToast(message)
                KitUtil.speak(message)
                val device = Device()
                device.id = deviceId
                device.type = deviceType
                // A UAV without a name falls back to UAV_ followed by its serial number.
                device.name = uav.name ?: "UAV_${uav.sn}"
                device.sn = uav.sn
                device.address = dlsPairingInfo.deviceAddress
                val store = DLSLinkKeyStore()
                // Put each two-byte link key into the store slot chosen by its priority
                for (keyInfo in dlsPairingInfo.linkInfos) {
                    // Keys of any other length are skipped, and priorities outside the four below
                    // are ignored. A later key with the same priority overwrites an earlier one.
                    if (keyInfo.linkKey.size != 2) {
                        continue
                    }
                    when (keyInfo.priority) {
                        4 -> {
                            store.appKey = keyInfo.linkKey
                        }
                        11 -> {
                            store.acbKey = keyInfo.linkKey
                        }
                        20 -> {
                            store.acsKey = keyInfo.linkKey
                        }
                        32 -> {
                            store.arcKey = keyInfo.linkKey
                        }
                    }
                }
                // The endpoint pairs the device address with the collected keys under the tag
                // "endpoint".
                device.tags["endpoint"] =
                    DLSMeshEndPoint(dlsPairingInfo.deviceAddress, store)
                if (save) {
                    // The entity stores an empty byte array, the description as JSON (or "" if
                    // that is null) and the current time.
                    val entity = DeviceEntity(
                        device.id, device.type, device.name, device.sn, device.address,
                        ByteArray(0), JsonUtils.gson.toJson(device.description) ?: "",
                        System.currentTimeMillis()
                    )
                    PrivateDB.getDatabase().deviceDao().add(entity)
                    Log.d("DEBUG", "保存无人机($entity)")
                }
                listener?.onPairingSuccess(device)
                dismiss()
            }
        })
        task?.onError(object : AbstractProgressTask.Action<Throwable> {
            override fun call(t: Throwable) {
                t.printStackTrace()
                // Each branch both shows and speaks its message, then the listener gets the
                // original throwable.
                if (t is TimeoutException) {
                    val message = Res.getString(R.string.main_uav_pairing_message_timeout)
                    KitUtil.showErrorToast(message)
                    KitUtil.speak(message)
                } else if (t is LinkIOException) {
                    // Because + binds tighter than ?:, the error code is appended only to the
                    // fallback text. A LinkIOException that has its own message shows that message
                    // alone.
                    val errMsg = t.message ?: getString(
                        R.string.main_uav_pairing_message_failed
                    ) + ": " + t.errorCode
                    KitUtil.showErrorToast(errMsg)
                    KitUtil.speak(errMsg)
                } else if (t is IOException) {
                    val errMsg = t.message ?: getString(R.string.main_uav_pairing_message_failed)
                    KitUtil.showErrorToast(errMsg)
                    KitUtil.speak(errMsg)
                } else {
                    val message = Res.getString(R.string.main_uav_pairing_message_failed)
                    KitUtil.showErrorToast(message)
                    KitUtil.speak(message)
                }
                listener?.onPairingError(t)
                dismiss()
            }
        })
        task?.start()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops the pairing, and the next onResume starts over with a new task.
        task?.cancel()
    }

    fun setMessage(message: String?) {
        mMessage = message
        // Before onCreateView runs, the text is only stored.
        if (null != message && ::tv_message.isInitialized) tv_message.text = message
    }

    /**
     * The dialog calls one of these for each outcome, each time just before dismissing.
     */
    interface OnDevicePairingListener {
        fun onPairingSuccess(device: Device)
        fun onPairingError(t: Throwable)
        fun onPairingCancel()
    }
}
