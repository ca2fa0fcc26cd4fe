/*
 * Callback that RTCMManger uses to get request parameters, deliver RTCM bytes and report errors or
 * disconnects. UI work is posted to the main thread as small Runnable tasks through
 * fragment.kit.runOnMainThread. Building the request info may first queue a station info lookup on
 * the networkIO executor. Two sessions are used: sessionTem, captured at connect time, for the
 * station info write, and SessionManager.getSession(), fetched fresh, for every RTCM frame.
 */
package com.ralranix.agri.mapping.ui.fragment

import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.kit.widget.xrtk.cors.exception.XRTCMRequestFailException
import com.xa.kit.widget.xrtk.cors.interfaces.OnRequiredXRTCMListener
import com.xa.kit.widget.xrtk.cors.model.XRTCMInfo
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit

import java.io.IOException

class RoverRtcmListener(val fragment: RoverLinkFragment, val sessionTem: ISession?, val rtcmManger: RTCMManger) : OnRequiredXRTCMListener {

    private var mRTKSession: ISession? = null
    /**
     * Shared with StationInfoTask, which builds the station info argument from it.
     */
    val xrtkProtocol: XRTKProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

    //请求开始调用
    override fun onPreRequest() {
        mRTKSession = sessionTem
        fragment.kit.runOnMainThread(PreRequestTask(this))
    }

    //返回Rtcm请求参数
    override fun onRequiredXRTCMInfo(): XRTCMInfo {
        //检测Remote_station_id
        checkRemoteStationId()
        val deviceDataRepo = DeviceDataRepo.instance
        val rtkStatusData = deviceDataRepo.rtkStatusData


        return XRTCMInfo(rtkStatusData.rtkConfig.remote_station_id, rtkStatusData.deviceStatus.latitude, rtkStatusData.deviceStatus.longitude)
    }

    //获取A2云 Rtcm数据  发送到设备
    override fun onRequestRTCM(bytes: ByteArray) {
        // Frames that arrive while the manager reports not connected are dropped.
        if (rtcmManger.isXRTCMConnected) {
            setRTCMToRover(xrtkProtocol, bytes)
        }

    }

    //请求失败
    override fun onRequestError(throwable: Throwable) {
        // Only XRTCMRequestFailException reaches the UI; any other throwable is ignored.
        if (throwable is XRTCMRequestFailException) {
            if (fragment.isAdded) {
                fragment.kit.runOnMainThread(RequestErrorTask(this))
            }

        }
    }

    //断开连接回调
    override fun onDisconnect() {
        fragment.kit.runOnMainThread(DisconnectTask(this))
    }


    /**
     * 检测基站信息
     */
    private fun checkRemoteStationId() {
        val serverRegistry = ServerRegistry.getInstance()
        val rtkApi = CloudManager.getRTKApi()


        val deviceDataRepo = DeviceDataRepo.instance
        val rtkStatusData = deviceDataRepo.rtkStatusData
        // A lookup runs when no station is cached (station_id 0) or when the cached id differs
        // from the device's src_Station_id; for example, cached 12 with device 15 looks up station
        // 15.
        if (rtkStatusData.remoteStationInfo.station_id == 0 || rtkStatusData.remoteStationInfo.station_id != rtkStatusData.deviceStatus.src_Station_id) {
            // This only builds the Call; it is executed synchronously inside StationInfoTask on
            // the networkIO executor, off the calling thread.
            val stationInfo = rtkApi.getStationInfo("YOUR_RTK_API_KEY",rtkStatusData.deviceStatus.src_Station_id,rtkStatusData.deviceStatus.latitude,rtkStatusData.deviceStatus.longitude)
            serverRegistry.appExecutors.networkIO().execute(StationInfoTask(this,stationInfo))
        }
    }


    private fun setRTCMToRover(xrtkProtocol: XRTKProtocol, bytes: ByteArray) {
        val deviceDataRepo = DeviceDataRepo.instance
        val rtkStatusData = deviceDataRepo.rtkStatusData

        try {
            val session = SessionManager.getSession()
            val endpoint = RoverDataLooper.endpoint
            // A frame is sent only while deviceConnectStatus > 0 and a session exists; otherwise
            // it is dropped.
            if (rtkStatusData.deviceConnectStatus > 0 && session != null) {
                session
                        .call(xrtkProtocol.sendRTCMFrame(bytes))
                        .setTo(endpoint)
                        .retry(0)
                        .noWait(true)
                        .execute()
            }
        } catch (e: IOException) {
        }
    }

}
