/*
 * Reacts to the rover session's lifecycle for the mapping activity. While the session opens, it
 * announces the connection and shows a loading dialog. Once the session is open, it dismisses the
 * dialog, stores the device, subscribes to the remote controller's key status and starts an XRTK
 * reporter whose callbacks read and publish rover positions. Closing unsubscribes the key status
 * and stops the reporter. On an error it dismisses the dialog, announces a message chosen by
 * exception type and resets DeviceDataRepo.
 */
package com.ralranix.agri.mapping.ui.activity

import com.xa.kit.widget.xrtk.XRTKPosition
import com.xa.kit.widget.xrtk.XRTKReporter
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.utils.ByteUtil
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.rover.ISessionProxy
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.exception.SessionAuthorizeFailException
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.IDevice
import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager

class MappingSessionListener constructor(private val activity: MappingActivity) : ISessionProxy.SessionListener {
    /**
     * Created once per listener and reused across openings; the isAdded check in onSessionOpening
     * keeps a second show from being attempted while the dialog is still attached.
     */
    private val loadingDialog: LoadingDialog = Dialogs.loading(R.string.mapping_rover_connect_rover_connecting_voice)
    override fun onSessionOpening(progress: Int) {
        // Only progress value 1 triggers the announcement, the start-time stamp and the dialog;
        // every other progress value is ignored.
        if (progress == 1) {
            activity.getKit().speak(activity.getString(R.string.mapping_rover_connect_rover_connecting_voice))
            activity.getKit().showToast(activity.getString(R.string.mapping_rover_connect_rover_connecting_voice))
            activity.startTime = System.currentTimeMillis()
            if (!loadingDialog.isAdded) {
                loadingDialog.show(activity.supportFragmentManager)
            }
        }
    }

    override fun onSessionOpened(device: IDevice) {
        loadingDialog.dismiss()
        activity.rtkWorkModeWarming = false
        activity.getKit().speak(activity.getString(R.string.mapping_rover_connect_rover_connected_voice))
        activity.getKit().showToast(activity.getString(R.string.mapping_rover_connect_rover_connected_voice))
        SessionManager.setLastDevice(device)
        activity.isRoverConnected = true
        // The remote controller's keys drive undo, record and new shape (SessionKeyCallback).
        // Nothing is subscribed when there is no proxy or session.
        SessionManager.sessionProxy?.getSession()?.let {
            //订阅摇杆信息
            it.call(CommandManager.rcCommand.keyStatus)
                .subscribe(SessionKeyCallback(activity))
        }
        // A new reporter replaces the activity's reporter on every opening; onSessionClosed stops
        // whichever reporter is stored there at that time.
        activity.xrtkReporter = XRTKReporter(30000,  object : XRTKReporter.DataCallback {
            // The rover's report: its position once it has enough satellites and a fix.
            override fun getData(): XRTKReporter.ReportData? = RtkReportDataCallback(activity).getData()

            override fun onXRTKPosition(position: XRTKPosition?) {
                position?.let {
                    // The position mode is overwritten with the activity's setting before the RTCM
                    // check and before publishing, so both see the same mode.
                    it.posMode  = activity.rtkPosMode
                    // The check result only picks the log level; the position is published to
                    // DeviceDataRepo in either case.
                    if (activity.checkRTCM(it) ) {
                        LogUtil.record("MappingActivity").i("xrtkReporter onXRTKPosition normal $position")
                    } else {
                        LogUtil.record("MappingActivity").d("xrtkReporter onXRTKPosition error $position")
                    }
                    DeviceDataRepo.instance.postRtkXRTKPosition(it)

                }
                // A null position counts as invalid. The isPoingCalculated flag makes only the
                // first valid position start the calculation thread; later reports leave it
                // running.
                if (position?.isValid?:false) {
                    if (!activity.isPoingCalculated) {
                        activity.startCalculateHandlerThread()
                        activity.isPoingCalculated = true
                    }
                }
            }
        })
        activity.xrtkReporter?.start()
    }

    override fun onSessionClosing() {
    }

    override fun onSessionClosed() {
        SessionManager.sessionProxy?.getSession()?.let {
            it.call(CommandManager.rcCommand.keyStatus).unsubscribe()
        }
        activity.xrtkReporter?.stop()
    }

    override fun onSessionError(throwable: Throwable) {
        loadingDialog.dismiss()
        // Authorization failures and command timeouts get their own messages, and any other
        // throwable falls through to the generic connection-failure message.
        if (throwable is SessionAuthorizeFailException) {
            activity.getKit().speak(activity.getString(R.string.mapping_rover_connect_on_connected_voice))
            activity.getKit().showToast(activity.getString(R.string.mapping_rover_connect_on_connected_voice))
        } else if (throwable is CommandTimeoutException) {
            activity.getKit().speak(activity.getString(R.string.mapping_rover_connect_time_out_voice))
            activity.getKit().showToast(activity.getString(R.string.mapping_rover_connect_time_out_voice))
        } else { //其他异常都显示连接失败
            activity.getKit().speak(activity.getString(R.string.mapping_rover_connect_fail))
            activity.getKit().showToast(activity.getString(R.string.mapping_rover_connect_fail))
        }
        // Device data is reset after every error, whatever its type.
        DeviceDataRepo.instance.reset()
    }

}
