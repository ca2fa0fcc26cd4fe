/*
 * Shows the rover's network card details and a switch that starts or stops the cloud RTCM link.
 * initView binds the views and sets the switch from RTCMManger's current state. initData fills the
 * card views once, and fillDashBoard fills them again from DeviceDataRepo.instance.rtkStatusData
 * on every UiEvent received between onStart and onStop. A click on the switch either opens a
 * confirm dialog to disconnect or runs a chain of checks and then hands a RoverRtcmListener to
 * connectXRTCM. The tasks posted by that listener later reach back into this fragment's
 * openA2CloudSc and kit.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.UiLooper
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.utils.XLinkContentHelper
import com.ralranix.cloud.util.NetManager
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener
import com.dorravia.support.design.dialog.XDialogFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 查看网络连接信息及连接A2云实现方位增强
 */

class RoverLinkFragment : BaseFragment() {
    /**
     * Started in onStart and stopped in onStop, so it runs only while the fragment is started.
     */
    private val uiLooper = UiLooper()


    /**
     * The card 0 views are filled on every refresh; the card 1 and card 2 views are filled only
     * when dev_model is 5 or 6.
     */
    private lateinit var networkOperator0Tv: TextView
    private lateinit var networkStatus0Tv: TextView
    private lateinit var networkRiss0Iv: ImageView

    private lateinit var networkOperator1Tv: TextView
    private lateinit var networkStatus1Tv: TextView
    private lateinit var networkRiss1Iv: ImageView

    private lateinit var networkOperator2Tv: TextView
    private lateinit var networkStatus2Tv: TextView
    private lateinit var networkRiss2Iv: ImageView
    /**
     * Not private because DisconnectTask and RequestErrorTask, posted by RoverRtcmListener,
     * uncheck this switch from outside the class.
     */
    lateinit var openA2CloudSc: SwitchCompat

    /**
     * These two containers always change together: VISIBLE when dev_model is 5 or 6, GONE for any
     * other value.
     */
    private lateinit var containerNetworkCard2Iv: LinearLayout
    private lateinit var containerNetworkCard3Iv: LinearLayout


    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_rover_link
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        networkOperator0Tv = container!!.findViewById(R.id.tv_rover_link_network_operator0)
        networkRiss0Iv = container.findViewById(R.id.iv_rover_link_network_riss0)
        networkStatus0Tv = container.findViewById(R.id.tv_rover_link_network_status0)

        networkOperator1Tv = container.findViewById(R.id.tv_rover_link_network_operator1)
        networkRiss1Iv = container.findViewById(R.id.iv_rover_link_network_riss1)
        networkStatus1Tv = container.findViewById(R.id.tv_rover_link_network_status1)

        networkOperator2Tv = container.findViewById(R.id.tv_rover_link_network_operator2)
        networkRiss2Iv = container.findViewById(R.id.iv_rover_link_network_riss2)
        networkStatus2Tv = container.findViewById(R.id.tv_rover_link_network_status2)


        containerNetworkCard2Iv = container.findViewById(R.id.ll_rover_link_container_network_card2)
        containerNetworkCard3Iv = container.findViewById(R.id.ll_rover_link_container_network_card3)
        openA2CloudSc = container.findViewById(R.id.mapping_sc_rover_link_open_a2_cloud)

        // The switch starts from RTCMManger's live connection state, not from false, so a link
        // that is already connected shows as on when the view is rebuilt.
        val rtcmManger = RTCMManger.getRTCMManger()
        openA2CloudSc.isChecked = rtcmManger.isXRTCMConnected


    }

    /**
     * Fills the views once from the current repo snapshot. The same logic is repeated in
     * fillDashBoard, so a change to one must be made in the other.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
        val networkCardInfo = rtkStatusData.networkCardInfo

        //网络状态
        val name0 =
            XLinkContentHelper.networkNameToString(networkCardInfo.mcc0, networkCardInfo.mnc0)
        val mode0 = XLinkContentHelper.networkModeToString(networkCardInfo.mode0)
        val status0 = XLinkContentHelper.networkStatusToString(context, networkCardInfo.net_status0)

        // The operator text joins name and mode with one space; for example, name0 "A" and mode0
        // "B" give "A B".
        networkOperator0Tv.text = String.format("%s %s", name0, mode0)
        networkStatus0Tv.text = status0
        networkRiss0Iv.setImageResource(XLinkContentHelper.rssiIcon(networkCardInfo.rssi0))

        // Only dev_model 5 or 6 fills the card 1 and card 2 views and shows both extra containers;
        // any other value hides them and leaves their texts unchanged.
        if (rtkStatusData.deviceInfo.dev_model == 5 || rtkStatusData.deviceInfo.dev_model == 6) {
            val name1 =
                XLinkContentHelper.networkNameToString(networkCardInfo.mcc1, networkCardInfo.mnc1)
            val mode1 = XLinkContentHelper.networkModeToString(networkCardInfo.mode1)
            val status1 =
                XLinkContentHelper.networkStatusToString(context, networkCardInfo.net_status1)

            networkOperator1Tv.text = String.format("%s %s", name1, mode1)
            networkStatus1Tv.text = status1
            networkRiss1Iv.setImageResource(XLinkContentHelper.rssiIcon(networkCardInfo.rssi1))


            val name2 =
                XLinkContentHelper.networkNameToString(networkCardInfo.mcc2, networkCardInfo.mnc2)
            val mode2 = XLinkContentHelper.networkModeToString(networkCardInfo.mode2)
            val status2 =
                XLinkContentHelper.networkStatusToString(context, networkCardInfo.net_status2)

            networkOperator2Tv.text = String.format("%s %s", name2, mode2)
            networkStatus2Tv.text = status2
            networkRiss2Iv.setImageResource(XLinkContentHelper.rssiIcon(networkCardInfo.rssi2))

            containerNetworkCard2Iv.visibility = View.VISIBLE
            containerNetworkCard3Iv.visibility = View.VISIBLE
        } else {
            containerNetworkCard2Iv.visibility = View.GONE
            containerNetworkCard3Iv.visibility = View.GONE
        }


    }

    /**
     * The branch is chosen from RTCMManger's live state, not from isChecked. A SwitchCompat has
     * already toggled itself before its click listener runs, so each branch sets isChecked
     * explicitly.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        openA2CloudSc.setOnClickListener {

            val rtcmManger = RTCMManger.getRTCMManger()
            if (rtcmManger.isXRTCMConnected) {
                disconnectXRTCM()
            } else {
                connectXRTCM()
            }

        }
    }


    /**
     * Asks for confirmation before it disconnects. The click has already unchecked the switch, so
     * both No and dismiss/cancel set it back to true. Only onYes calls disconnectXRTCM and leaves
     * the switch off.
     */
    private fun disconnectXRTCM() {

        val rtcmManger = RTCMManger.getRTCMManger()
        val dialogFragment = ConfirmDialogFragment()
        dialogFragment.setIcon(R.drawable.xdk_ic_warning)
        dialogFragment.setMessage(getString(R.string.mapping_a2_cloud_confirm_to_disconnect))

        dialogFragment.onDismissOrCancelListener = object : OnDismissOrCancelListener {
            override fun onDismissOrCancel() {
                openA2CloudSc.isChecked = true
            }
        }

        dialogFragment.setCallback(object : DialogActionCallback {
            override fun onYes(xdf: XDialogFragment?) {
                // The toast and the speech follow the disconnect call directly; the outcome is not
                // checked.
                rtcmManger.disconnectXRTCM()
                openA2CloudSc.isChecked = false
                kit.showToast(getString(R.string.mapping_a2_cloud_is_disconnected))
                kit.speak(getString(R.string.mapping_a2_cloud_is_disconnected))
                xdf?.dismiss()
            }

            override fun onNo(xdf: XDialogFragment?) {
                openA2CloudSc.isChecked = true
            }
        })
        dialogFragment.show(fragmentManager)
    }


    /**
     * Checks run in a fixed order, and the first one that fails shows and speaks its message,
     * unchecks the switch and returns: the session exists and the device is connected, the network
     * is connected, deviceConnectStatus > 0, fix_mode != 0, and remote_station_id > 0. For
     * example, with the device and network up but remote_station_id 0, only the "remote station
     * not set" message appears.
     */
    private fun connectXRTCM() {
        // Forced on first so the switch stays checked while the request proceeds; every failure
        // path below unchecks it again.
        openA2CloudSc.isChecked = true

        //位置系统连接检测
        val sessionProxy = SessionManager.sessionProxy
        if (sessionProxy == null || !sessionProxy.isDeviceConnected()) {
            kit.showToast(getString(R.string.mapping_rover_connect_not_connected))
            kit.speak(getString(R.string.mapping_rover_connect_not_connected_voice))
            openA2CloudSc.isChecked = false

            return
        }
        // This session is passed to RoverRtcmListener as sessionTem and is used later for the
        // station info write. RTCM frames instead fetch SessionManager.getSession() at send time.
        val session = sessionProxy.getSession()
        val deviceDataRepo = DeviceDataRepo.instance
        val rtkStatusData = deviceDataRepo.rtkStatusData

        //网络链接检测
        if (!NetManager.instance.isConnected) {
            kit.showToast(getString(R.string.mapping_common_no_connect))
            kit.speak(getString(R.string.mapping_common_no_connect))
            openA2CloudSc.isChecked = false
            return
        }
        //Rtk网络连接状态检测
        if (rtkStatusData.deviceConnectStatus <= 0) {
            kit.showToast(getString(R.string.mapping_rover_connect_not_connected))
            kit.speak(getString(R.string.mapping_rover_connect_not_connected_voice))
            openA2CloudSc.isChecked = false
            return
        }
        //定位状态检测
        if (deviceDataRepo.rtkStatusData.deviceStatus.fix_mode == 0) {
            kit.showToast(getString(R.string.mapping_cors_error_no_position))
            kit.speak(getString(R.string.mapping_cors_error_no_position_voice))
            openA2CloudSc.isChecked = false
            return
        }

        //基站编号检测
        if (rtkStatusData.rtkConfig.remote_station_id <= 0) {
            kit.showToast(getString(R.string.mapping_rover_station_setting_remote_station_not_set))
            kit.speak(getString(R.string.mapping_rover_station_setting_remote_station_not_set))
            openA2CloudSc.isChecked = false
            return
        }

        val rtcmManger = RTCMManger.getRTCMManger()
        // The outcome arrives later through the listener callbacks. The switch stays checked
        // unless RequestErrorTask or DisconnectTask unchecks it.
        rtcmManger.connectXRTCM(RoverRtcmListener(this, session, rtcmManger))

    }


    override fun onStart() {
        super.onStart()
        uiLooper.start()
        // EventBus throws if the same subscriber registers twice, so registration is kept paired
        // with the unregister in onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        uiLooper.stop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Delivered on the main thread, so the views are written directly. Every UiEvent causes a full
     * refresh, and the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtkStatusChange(event: UiEvent) {
        fillDashBoard()


    }

    private fun fillDashBoard() {
        // Returns without touching any view when the fragment is detached or has no context,
        // because the status text is built from context.
        if (!isAdded || context == null) {
            return
        }

        val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
        val networkCardInfo = rtkStatusData.networkCardInfo

        //网络状态
        val name0 =
            XLinkContentHelper.networkNameToString(networkCardInfo.mcc0, networkCardInfo.mnc0)
        val mode0 = XLinkContentHelper.networkModeToString(networkCardInfo.mode0)
        val status0 = XLinkContentHelper.networkStatusToString(context, networkCardInfo.net_status0)

        // Gives the same "name mode" text as the String.format call in initData.
        networkOperator0Tv.text = "$name0 $mode0"
        networkStatus0Tv.text = status0
        networkRiss0Iv.setImageResource(XLinkContentHelper.rssiIcon(networkCardInfo.rssi0))

        if (rtkStatusData.deviceInfo.dev_model == 5 || rtkStatusData.deviceInfo.dev_model == 6) {
            val name1 =
                XLinkContentHelper.networkNameToString(networkCardInfo.mcc1, networkCardInfo.mnc1)
            val mode1 = XLinkContentHelper.networkModeToString(networkCardInfo.mode1)
            val status1 =
                XLinkContentHelper.networkStatusToString(context, networkCardInfo.net_status1)
            networkOperator1Tv.text = "$name1 $mode1"
            networkStatus1Tv.text = status1
            networkRiss1Iv.setImageResource(XLinkContentHelper.rssiIcon(networkCardInfo.rssi1))

            val name2 =
                XLinkContentHelper.networkNameToString(networkCardInfo.mcc2, networkCardInfo.mnc2)
            val mode2 = XLinkContentHelper.networkModeToString(networkCardInfo.mode2)
            val status2 =
                XLinkContentHelper.networkStatusToString(context, networkCardInfo.net_status2)
            networkOperator2Tv.text = "$name2 $mode2"
            networkStatus2Tv.text = status2
            networkRiss2Iv.setImageResource(XLinkContentHelper.rssiIcon(networkCardInfo.rssi2))

            containerNetworkCard2Iv.visibility = View.VISIBLE
            containerNetworkCard3Iv.visibility = View.VISIBLE
        } else {
            containerNetworkCard2Iv.visibility = View.GONE
            containerNetworkCard3Iv.visibility = View.GONE
        }


    }
}
