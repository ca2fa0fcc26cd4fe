/*
 * Starts and stops a flight-controller emulator on a UAV by sending a SetEmulatorData command
 * through a session, each inside a SimpleTask whose disposable is added to mDisposable. Starting
 * picks the local session and endpoint with a 1000 ms timeout when link 1 is online, otherwise the
 * remote pair with 3000 ms. It then fills a data set with fixed readings plus the given center and
 * altitude. Stopping sends flag 0 with no data set over the local session only. Each task reports
 * through toasts.
 */
package com.ralranix.agri.operation.app.home.drawer.emulator

import android.app.Application
import com.ralranix.agri.operation.base.base.BaseViewModel
import com.ralranix.agri.operation.base.base.add
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetEmulatorData
import com.dorravia.support.geo.ILatLng

class FcEmulatorViewModel(application: Application) : BaseViewModel(application) {
    fun openFcEmu(center: ILatLng, altitude: Double, uav: Uav) {
        mDisposable.add(object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // If the chosen session or endpoint is null, the !! operators throw inside run
                // instead of returning false.
                val (session, endpoint, timeout) = if (uav.getLinkStatus(1).isOnLine()) Triple(
                    SessionManager.getLocalSession()!!, uav.localEndpoint!!, 1000L
                )
                else Triple(SessionManager.getRemoteSession()!!, uav.remoteEndpoint!!, 3000L)

                // Start passes 1 with a filled DataSet, while stopFcEmu passes 0 with null.
                val data = SetEmulatorData(1, SetEmulatorData.DataSet()).apply {
                    dataSet.apply {
                        // Fixed-point values: coordinates scaled by 1e7, altitude by 1000
                        val longitude = (center.longitude * 1e7).toInt()
                        val latitude = (center.latitude * 1e7).toInt()
                        // This local shadows the parameter, but its initializer still reads the
                        // Double parameter, because the new val is not yet in scope there. For
                        // example, 30.5 m becomes 30500.
                        val altitude = (altitude * 1000).toInt()

                        UseGPSState = 6
                        Latency = 0
                        VelocityLatency = 0
                        GPSHeadFlag = 1
                        RawNSV = 20
                        GPSHeadAccuracy = 1

                        PositioningAccuracy = 1
                        VelocityAccuracy = 1
                        Status = 0
                        DiffAge = 1
                        NSV = 20
                        FixMode = 6
                        XTemp = 55

                        YTemp = 55
                        ZTemp = 55
                        UseGPSState = 6
                        ConrolHeadErr = 0
                        UseFlowState = 0
                        BaroCorrectState = 1
                        HeadErrBadFlag = 0
                        MagState = 3
                        GyroTestState = 1
                        AccelTestState = 1
                        RTKHeightErr = 0
                        RTKPositionErr = 0
                        UseEstimateHeadingState = 0
                        XGyro = 0

                        YGyro = 0
                        ZGyro = 0
                        XAccel = 0
                        YAccel = 0
                        ZAccel = 0
                        RollAngle = 1
                        PitchAngle = -1
                        YawAngle = 1
                        RollRate = 0
                        PitchRate = 0
                        YawRate = 0

                        XPosition = 1
                        YPosition = -1
                        ZPosition = 1

                        XEerthAccel = 0
                        YEerthAccel = 0
                        ZEerthAccel = 0
                        XV = 0
                        YV = 0
                        ZV = 0
                        XINSV = 0
                        YINSV = 0
                        ZINSV = 0
                        BaroV = 0
                        BaroPosition = 0
                        // The home fields and the current-position fields (Lo, La, Al below) get
                        // the same scaled values, so the emulated vehicle's position equals its
                        // home point.
                        LoHome = longitude
                        LaHome = latitude
                        AlHome = altitude
                        ITOW = 0

                        Week = 1975

                        Lo = longitude
                        La = latitude
                        Al = altitude

                        XGpsV = 0
                        YGpsV = 0
                        ZGpsV = 0
                        GPSHead = 0

                        Restart = 1
                        Mode = 2
                    }
                }

                val command = CommandManager.getFcCommand().setEmulator(data)
                // The result can be null. The next line maps that to false, so a null reply
                // reaches onSuccess rather than onError.
                val result = session.call(command).setTo(endpoint).timeout(timeout).execute().result
                return result ?: false
            }

            // This runs with the returned Boolean and shows the "Started" toast whether that value
            // is true or false.
            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                KitUtil.showToast("FC Emulator Started")
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                KitUtil.showErrorToast("Failed to start FC Emulator, ${error.message}")

            }
        }.start().disposable)

    }

    fun stopFcEmu(uav: Uav) {
        mDisposable.add(object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // There is no remote fallback here: a null session or endpoint short-circuits the
                // safe-call chain to false instead of throwing.
                val session = SessionManager.getLocalSession()
                val endpoint = uav.localEndpoint
                val command = CommandManager.getFcCommand().setEmulator(SetEmulatorData(0, null))
                // The 1000 ms timeout matches the one used for the local link when starting.
                return session?.call(command)?.setTo(endpoint)?.timeout(1000)?.execute()?.result ?: false
            }

            // As with starting, the "Stopped" toast appears for both true and false results.
            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                KitUtil.showToast("FC Emulator Stopped")
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                KitUtil.showErrorToast("Failed to stop FC Emulator, ${error.message}")
            }
        }.start().disposable)
    }
}
