/*
 * Shows a dialog that keeps checking the communication links to a UAV while the dialog is resumed.
 * In onResume, a new InspectorTask gets a fresh InspectorData. On a background loop it runs four
 * checks every 500 ms. The checks write into that one shared object and publish it, and
 * updateViews redraws the text views from it. Any error from the task shows a toast and dismisses
 * the dialog. onPause cancels the task. `uav` must be assigned before the dialog resumes.
 */
package com.ralranix.agri.operation.component.device

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.base.listener.OnDialogDismissListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSReadPack
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

class NetworkInspectorDialog : BaseDialogFragment() {

    /**
     * Read in onResume to build the task; a lateinit read before assignment throws.
     */
    lateinit var uav: Uav
    /**
     * Kept so onPause can cancel the running task; each resume replaces it.
     */
    private var task: InspectorTask? = null
    private var listener: OnDialogDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setContentView(inflater, R.layout.operation_dialog_network_inspector)
        return super.onCreateView(inflater, container, savedInstanceState)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The four link views start blank until the task's first published progress fills them.
        requireView().findViewById<TextView>(R.id.tv_rc_xlink).text = ""
        requireView().findViewById<TextView>(R.id.tv_rc).text = ""
        requireView().findViewById<TextView>(R.id.tv_device_xlink).text = ""
        requireView().findViewById<TextView>(R.id.tv_device).text = ""
    }

    override fun onResume() {
        super.onResume()
        setTitle("通信检测")
        isCancelable = false
        setNavigationVisible(true)
        setNavigationIcon(R.drawable.support_dialog_ic_close)

        // Fresh data on each resume resets the statuses to 0, and channel and versions to -1,
        // which updateViews shows as blank.
        val data = InspectorData()
        val inspectorTask = InspectorTask(uav, data)
        task = inspectorTask
        inspectorTask
                .error {
                    safeUI {
                        KitUtil.showErrorToast(OperationRes.getInspectionFailed())
                        dismiss()
                    }
                }
                .success { }
                .progress { updateViews(it) }
                .start()
    }

    override fun onPause() {
        super.onPause()
        // Stops polling while paused; the next resume starts a new task with new data.
        task?.cancel()
    }

    private fun updateViews(data: InspectorData) {
        // A negative channel is the -1 default before a successful RC XLink read, so the view
        // stays empty.
        requireView().findViewById<TextView>(R.id.tv_channel).text = if (data.channel < 0) "" else data.channel.toString()
        updateStatus(data.rcXLinkStatus, requireView().findViewById(R.id.tv_rc_xlink))
        updateStatus(data.rcStatus, requireView().findViewById(R.id.tv_rc))
        updateStatus(data.remoteDeviceXLinkStatus, requireView().findViewById(R.id.tv_device_xlink))
        updateStatus(data.remoteDeviceStatus, requireView().findViewById(R.id.tv_device))
        // Versions stay -1L until read; ModuleVersion formats the raw numeric version.
        requireView().findViewById<TextView>(R.id.tv_rc_xlink_version).text = if (data.rcXLinkVersion < 0L) "" else ModuleVersion.toString(data.rcXLinkVersion)
        requireView().findViewById<TextView>(R.id.tv_remote_xlink_version).text = if (data.remoteDeviceXLinkVersion < 0L) "" else ModuleVersion.toString(data.remoteDeviceXLinkVersion)
    }

    /**
     * Maps a status code to text and colour; a value outside -1..2 leaves the view unchanged.
     */
    fun updateStatus(status: Int, tv: TextView) {
        when (status) {
            -1 -> {
                tv.text = "X"
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_red))
            }
            0 -> {
                tv.text = "未检测"
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_gray))
            }
            1 -> {
                tv.text = "检测中"
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_text))
            }
            2 -> {
                tv.text = "正常"
                tv.setTextColor(ContextCompat.getColor(tv.context, R.color.base_color_green))
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwards the dismissal to the registered listener, if one was set.
        listener?.onDismiss()
    }


    fun setOnDialogDismissListener(listener: OnDialogDismissListener) {
        this.listener = listener
    }

    /**
     * Each pass checks, in order, the RC XLink, the RC, the UAV XLink and the UAV, all mutating
     * the same data object.
     */
    inner class InspectorTask(val uav: Uav, val data: InspectorData) : ProgressTask<InspectorData, Unit>() {
        private var running = false

        @Throws(InterruptedException::class)
        override fun onTaskRun() {
            // Without a local session the task throws before the loop starts.
            val session = SessionManager.getLocalSession()
                    ?: throw RuntimeException("通信未初始化")
            running = true
            while (running) {
                // Checked on every pass, so a session that closes mid-inspection ends the task
                // with an exception.
                if (!session.isOpened) throw RuntimeException("会话关闭，无法通信")
                // Read on every pass; a null endpoint throws and ends the task.
                val uavEndPoint = uav.localEndpoint!!
                checkRCXLink(session)
                checkRC(session)
                checkUavXLink(session, uavEndPoint)
                checkUav(session, uavEndPoint)
                Thread.sleep(500)
            }
        }

        private fun checkRCXLink(session: ISession) {
            try {
                // Up to 10 retries against the local XLink endpoint; a null result returns without
                // publishing, so the previous status remains.
                val raw = session.call(XLinkHSCommands.readConfig(0, 12, true)).setTo(XLinkEndPoint.getLocal()).retry(10).execute().result
                        ?: return
                // The channel is stored before the version read. If readVersion then throws, the
                // new channel stays but the status becomes -1.
                val profile = XLinkHSOnBoardProfile(raw.buffer)
                data.channel = profile.channel
                data.rcXLinkVersion = XLinkProfileUtils.readVersion(session, 10)
                data.rcXLinkStatus = 2
            } catch (e: Exception) {
                data.rcXLinkStatus = -1
            }
            publishProgress(data)
        }

        private fun checkRC(session: ISession) {
            try {
                // Only a non-null reply matters; its content is discarded.
                session.call(CommandManager.rcCommand.status).retry(10).execute().result
                        ?: return
                data.rcStatus = 2
            } catch (e: Exception) {
                data.rcStatus = -1
            }
            publishProgress(data)
        }

        private fun checkUavXLink(session: ISession, endPoint: IEndPoint) {
            // A failure here marks the remote link as -1. It publishes nothing; its values appear
            // with checkUav's publish.
            try {
                // Unlike the other checks, this call has no retry; a null result or buffer leaves
                // the earlier values unchanged.
                val raw = session.call(XLinkHSCommands.readRemoteConfig(0x24, 4)).setTo(endPoint).execute().result
                        ?: return
                val buffer = raw.buffer ?: return
                data.remoteDeviceXLinkStatus = 2
                // Status is set to 2 before parsing, so a parse exception turns it to -1. The
                // unsigned 32-bit value from payload offset 0 fits in the Long.
                data.remoteDeviceXLinkVersion = BitConvert.toU32(XLinkHSReadPack.from(buffer).payload, 0)
            } catch (e: Exception) {
                data.remoteDeviceXLinkStatus = -1
            }
        }

        private fun checkUav(session: ISession, endPoint: IEndPoint) {
            try {
                // Any non-null fcData reply from the UAV endpoint counts as reachable.
                session.call(CommandManager.fcCommand.fcData).setTo(endPoint).retry(10).execute().result
                        ?: return
                data.remoteDeviceStatus = 2
            } catch (e: Exception) {
                data.remoteDeviceStatus = -1
            }
            publishProgress(data)
        }
    }

    // 通信状态  0 未检测，1 检测中，2 通信正常 ,-1 无法通信
    class InspectorData {
        var rcStatus = 0 //遥控通信
        var rcXLinkStatus = 0 //遥控通信设备
        /**
         * A channel of -1, like the -1L versions, means not yet read.
         */
        var channel = -1 //通道
        var rcXLinkVersion = -1L // 遥控端 XLink 版本号
        var remoteDeviceXLinkStatus = 0 //远端设备通信设备
        var remoteDeviceStatus = 0 //远端设备通信
        var remoteDeviceXLinkVersion = -1L // 飞机端 XLink 版本号
    }
}
