/*
 * Shows the rover's RTK state on one screen and lets the user pick a correction source. While
 * started, the fragment listens on the default EventBus for UiEvent. Each event first copies three
 * RTCM bitmasks from DeviceDataRepo into rows of checkboxes, then redraws the dashboard: station,
 * fix mode, differential age, satellites, position, accuracies and the data-link diagram. When the
 * dashboard finds a source station id with no cached name, it starts one cloud lookup on the
 * network executor, stores the returned name in stationNames and may push the station details to
 * the rover over the current session. The connect button opens a three-item menu that leads, after
 * any CORS disconnect confirmation, to the cloud, mobile-station or CORS dialogs.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.rover.ISessionProxy
import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.UiLooper
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.RTKStatus
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.dialog.ConnectCloudStationDialogFragment
import com.ralranix.agri.mapping.ui.dialog.ConnectCorsDialogFragment
import com.ralranix.agri.mapping.ui.dialog.ConnectMobileStationByMeshDialogFragment
import com.ralranix.agri.mapping.ui.dialog.ConnectMobileStationByRFDialogFragment
import com.ralranix.agri.mapping.ui.dialog.MenuDialogFragment
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo
import com.ralranix.cloud.rtk.model.RTKStationInfo
import com.ralranix.cloud.rtk.model.RtkApiResult
import com.ralranix.cloud.util.NetManager
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.unit.LengthUnits

import java.io.IOException
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All view fields are lateinit and bound in initView, so every method that touches them needs
 * initView to have run first.
 */
class RoverLocationFragment : BaseFragment() {
    /**
     * Marks a cloud station lookup as in flight. It is set on the main thread in
     * getRemoteStationInfo and cleared on the network thread when the lookup ends, so it is
     * volatile to keep both threads seeing the same value.
     */
    @Volatile
    private var isGettingRemoteStationInfo = false
    /**
     * Cache of station names keyed by source station id. It is written from the network executor
     * and read on the main thread, so every access locks on the array itself.
     */
    private val stationNames = SparseArray<String>()
    private lateinit var mDataLinkCloudStationCorsIv: ImageView
    private lateinit var mRemoteStationIdInUseTv: TextView
    private lateinit var mRemoteStationNameTv: TextView
    private lateinit var mRTKModeTv: TextView
    private lateinit var mRTKDiffAgeTv: TextView
    private lateinit var mRTKSatelliteTv: TextView
    private lateinit var mRTKLocationPositionAccuracyTv: TextView
    private lateinit var mRTKLocationElevationAccuracyTv: TextView
    private lateinit var mRTKBtSourceTv: TextView
    private lateinit var mDataLinkMobileStationCl: ConstraintLayout
    private lateinit var mDataLinkCloudStationCl: ConstraintLayout
    private lateinit var mDataLinkLocalNetworkLineV: View
    private lateinit var mDataLinkRemoteRTKLineV: View
    private lateinit var mDataLinkMobileStationStatusLineV: View
    private lateinit var mDataLinkLocalNetworkStatusTv: TextView
    private lateinit var mDataLinkMobileStationConnectStatusTv: TextView
    private lateinit var mCloudStationIv: ImageView
    private lateinit var mDataLinkCloudStationNameTv: TextView
    private lateinit var mDataLinkMobileStationConnectChannelTv: TextView
    private lateinit var mDataLinkRemoteStationStatusTv: TextView
    private lateinit var coolectionTypeTv: TextView
    private lateinit var connectStationBtn: Button

    /**
     * Retrofit-built XRTK protocol interface, used only to build the set-remote-station-info
     * request that goes to the rover.
     */
    private var xrtkProtocol: XRTKProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)
    /**
     * Started in onStart and stopped in onStop, matching the EventBus registration.
     */
    private val uiLooper = UiLooper()

    override fun getLayoutId(): Int = R.layout.mapping_fragment_rover_location_info

    /**
     * Looks up every view once from the inflated layout into the lateinit fields.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        mRemoteStationIdInUseTv =
            container.findViewById(R.id.tv_rover_location_info_remote_station_id_in_use)
        mRemoteStationNameTv = container.findViewById(R.id.tv_rover_location_info_remote_station_name)
        mRTKModeTv = container.findViewById(R.id.mapping_tv_rover_location_info_rtk_mode)
        mRTKDiffAgeTv = container.findViewById(R.id.mapping_tv_rover_location_info_rtk_diff_age)
        mRTKSatelliteTv = container.findViewById(R.id.tv_rover_location_info_rtk_satellite)
        mRTKLocationPositionAccuracyTv =
            container.findViewById(R.id.tv_rover_location_info_location_position_accuracy)
        mRTKLocationElevationAccuracyTv =
            container.findViewById(R.id.tv_rover_location_info_location_elevation_accuracy)
        mRTKBtSourceTv = container.findViewById(R.id.tv_rover_location_info_bt_source)
        mDataLinkMobileStationCl = container.findViewById(R.id.cl_rover_data_link_mobile_station)
        mDataLinkCloudStationCl = container.findViewById(R.id.cl_rover_data_link_cloud_station)
        mDataLinkLocalNetworkLineV = container.findViewById(R.id.iv_data_link_local_network_line)
        mDataLinkRemoteRTKLineV = container.findViewById(R.id.iv_data_link_remote_rtk_line)
        mDataLinkMobileStationStatusLineV =
            container.findViewById<View>(R.id.tv_data_link_mobile_station_connect_status_line)
        mDataLinkLocalNetworkStatusTv =
            container.findViewById(R.id.tv_data_link_local_network_status)
        mDataLinkMobileStationConnectStatusTv =
            container.findViewById(R.id.tv_data_link_mobile_station_connect_status)
        mCloudStationIv = container.findViewById(R.id.iv_data_link_cloud_station)
        mDataLinkCloudStationNameTv =
            container.findViewById(R.id.tv_data_link_cloud_station_name)
        mDataLinkMobileStationConnectChannelTv =
            container.findViewById(R.id.tv_data_link_mobile_station_connect_channel)
        mDataLinkRemoteStationStatusTv =
            container.findViewById(R.id.tv_data_link_remote_cloud_station_remote_station_status)
        coolectionTypeTv = container.findViewById(R.id.tv_rover_location_info_coolection_type)
        mDataLinkCloudStationCorsIv = container.findViewById(R.id.iv_data_link_cloud_station_cors_status)
        connectStationBtn = container.findViewById(R.id.btn_data_link_connect_station)


        // The mobile-station panel stays hidden until fillDashBoard sees an active radio link and
        // shows it.
        mDataLinkMobileStationCl.visibility = View.GONE
    }

    /**
     * The only listener wired here is the connect-station button, which opens the source menu.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        connectStationBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                setStation()
            }
        })
    }


    /**
     * Registering in onStart and unregistering in onStop means UiEvent updates reach this fragment
     * only while it is started.
     */
    override fun onStart() {
        super.onStart()

        uiLooper.start()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        uiLooper.stop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so both steps can touch views directly. Checkbox rows are
     * refreshed before the dashboard, and both read the same DeviceDataRepo snapshot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtkStatusChange(event: UiEvent) {
        setStatus()
        fillDashBoard()
    }

    /**
     * Builds a menu with three items in fixed order: cloud station, mobile station and CORS.
     */
    private fun setStation() {
        val menuDialogFragment = MenuDialogFragment()
        menuDialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xdk_ic_basesource_high,
                getString(R.string.mapping_common_cloud_station)
            )
        )
        menuDialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xdk_ic_basesource_low,
                getString(R.string.mapping_mobile_station)
            )
        )
        menuDialogFragment.addMenuItem(
            SimpleMenuItem(
                R.drawable.xdk_ic_basesource_cors,
                getString(R.string.mapping_common_cors)
            )
        )
        // Choices are told apart by comparing the item title with the same string resources used
        // to build the items. A title that matches none of the three does nothing.
        menuDialogFragment.onMenuItemClickListener = object :
            MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                val title = menuItem.title
                if (title == getString(R.string.mapping_common_cloud_station)) {
                    connectCloudStation()
                } else if (title == getString(R.string.mapping_mobile_station)) {
                    connectMobileStation()
                } else if (title == getString(R.string.mapping_common_cors)) {
                    checkCorsLoginStatus()
                }
            }
        }
        // The menu is shown with an empty tag.
        menuDialogFragment.show(parentFragmentManager, "")
    }

    /**
     * If CORS is connected, the user must first confirm a disconnect. On yes, CORS is logged out,
     * the user is told by toast and speech, the cloud station dialog opens as non-cancelable and
     * the confirm dialog is dismissed. With no CORS link, the dialog opens at once.
     */
    private fun connectCloudStation() {
        val rtcmManger = RTCMManger.getRTCMManger()
        if (rtcmManger.isCorsConnected) {
            val confirmDialogFragment = ConfirmDialogFragment()
            confirmDialogFragment.setIcon(R.drawable.xdk_ic_warning)
            confirmDialogFragment.setMessage(getString(R.string.mapping_cors_confirm_to_disconnect_the_cors))
            confirmDialogFragment.setCallback(object : DialogActionCallback {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    rtcmManger.loginOutCross()
                    getKit().showToast(getString(R.string.mapping_cors_disconnect))
                    getKit().speak(getString(R.string.mapping_cors_disconnect))
                    val connectCloudStationDialogFragment =
                        ConnectCloudStationDialogFragment()
                    connectCloudStationDialogFragment.isCancelable = false
                    connectCloudStationDialogFragment.show(parentFragmentManager)
                    xDialogFragment?.dismiss()
                }
            })
            confirmDialogFragment.show(parentFragmentManager)
        } else {
            val connectCloudStationDialogFragment = ConnectCloudStationDialogFragment()
            connectCloudStationDialogFragment.isCancelable = false
            connectCloudStationDialogFragment.show(parentFragmentManager)
        }
    }

    /**
     * Same CORS-disconnect gate as connectCloudStation, but both paths end in
     * enterMobileStationScan instead of the cloud dialog.
     */
    private fun connectMobileStation() {
        val rtcmManger = RTCMManger.getRTCMManger()
        if (rtcmManger.isCorsConnected) {
            val confirmDialogFragment = ConfirmDialogFragment()
            confirmDialogFragment.setIcon(R.drawable.xdk_ic_warning)
            confirmDialogFragment.setMessage(getString(R.string.mapping_cors_confirm_to_disconnect_the_cors))
            confirmDialogFragment.setCallback(object : DialogActionCallback {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    rtcmManger.loginOutCross()
                    getKit().showToast(getString(R.string.mapping_cors_disconnect))
                    getKit().speak(getString(R.string.mapping_cors_disconnect))
                    enterMobileStationScan()
                    xDialogFragment?.dismiss()
                }
            })
            confirmDialogFragment.show(parentFragmentManager)
        } else {
            enterMobileStationScan()
        }
    }

    /**
     * Picks the scan dialog from the type of the current session. With no session, it only shows a
     * not-connected toast.
     */
    private fun enterMobileStationScan() {
        val sessionProxy = SessionManager.sessionProxy
        if (sessionProxy == null) {
            getKit().showToast(getString(R.string.mapping_rover_connect_not_connected))
            return
        }
        when (sessionProxy.getSessionType()) {
            // BT sessions scan for mobile stations over the radio (RF) dialog.
            ISessionProxy.SessionType.BT -> {
                openMobileStationScanByRF()
            }

            // MESH sessions use the mesh scan dialog.
            ISessionProxy.SessionType.MESH -> {
                openMobileStationScanByMesh()
            }

            else -> {}
        }
    }

    /**
     * Non-cancelable, so the scan dialog must close itself through its own controls.
     */
    private fun openMobileStationScanByRF() {
        val dialogFragment = ConnectMobileStationByRFDialogFragment()
        dialogFragment.isCancelable = false
        dialogFragment.show(parentFragmentManager)
    }

    private fun openMobileStationScanByMesh() {
        val dialogFragment = ConnectMobileStationByMeshDialogFragment()
        dialogFragment.isCancelable = false
        dialogFragment.show(parentFragmentManager)
    }

    /**
     * Runs three guards in order before CORS login: the phone must have a network, the rover must
     * report deviceConnectStatus above 0, and fix_mode must be nonzero. Each failing guard shows a
     * toast, speaks a message and returns.
     */
    private fun checkCorsLoginStatus() {
        if (!NetManager.instance.isConnected) {
            getKit().showToast(getString(R.string.mapping_common_no_connect))
            getKit().speak(getString(R.string.mapping_common_no_connect))
            return
        }

        val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
        if (rtkStatusData.deviceConnectStatus <= 0) {
            getKit().showToast(getString(R.string.mapping_rover_connect_not_connected))
            getKit().speak(getString(R.string.mapping_rover_connect_not_connected_voice))
            return
        }

        if (rtkStatusData.deviceStatus.fix_mode == 0) {
            getKit().showToast(getString(R.string.mapping_cors_error_no_position))
            getKit().speak(getString(R.string.mapping_cors_error_no_position_voice))
            return
        }
        val rtcmManger = RTCMManger.getRTCMManger()
        // If CORS is already connected, this path only offers the disconnect. After a yes, no
        // login dialog follows, so choosing CORS again is needed to log in.
        if (rtcmManger.isCorsConnected) {
            val confirmDialogFragment = ConfirmDialogFragment()
            confirmDialogFragment.setIcon(R.drawable.xdk_ic_warning)
            confirmDialogFragment.setMessage(getString(R.string.mapping_cors_confirm_to_disconnect_the_cors))
            confirmDialogFragment.setCallback(object : DialogActionCallback {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    rtcmManger.loginOutCross()
                    val kit = getKit()
                    kit.showToast(getString(R.string.mapping_cors_disconnect))
                    kit.speak(getString(R.string.mapping_cors_disconnect))

                    xDialogFragment!!.dismiss()
                }
            })
            confirmDialogFragment.show(parentFragmentManager)
        } else {
            // Only reached when all guards pass and CORS is not connected.
            loginCors()
        }
    }

    private fun loginCors() {
        val connectCorsDialogFragment = ConnectCorsDialogFragment()
        connectCorsDialogFragment.show(parentFragmentManager)
    }


    /**
     * Copies the radio, Bluetooth and SIM RTCM bitmasks from the device status into their three
     * checkbox rows.
     */
    private fun setStatus() {
        val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
        setRadioDataStatus(rtkStatusData.deviceStatus.NRF_RTCM_State)
        setBlueDataStatus(rtkStatusData.deviceStatus.BT_RTCM_State)
        setCloudDataStatus(rtkStatusData.deviceStatus.SIM_RTCM_State)
    }

    /**
     * Each checkbox is checked when its bit is set: 0x01 maps to the 1074 box, 0x02 to 1084, 0x04
     * to 1124, 0x08 to 1006, 0x10 to 1019, 0x20 to 1020 and 0x80 to 1033. Bit 0x40 is not read.
     * For example, status 0x13 checks 1074, 1084 and 1019 and clears the rest.
     */
    private fun setRadioDataStatus(status: Int) {
        (view?.findViewById<CheckBox>(R.id.cb_radio_1074) as CheckBox).isChecked =
            status and 1 == 1
        (view?.findViewById<CheckBox>(R.id.cb_radio_1084) as CheckBox).isChecked =
            status and 2 == 2
        (view?.findViewById<CheckBox>(R.id.cb_radio_1124) as CheckBox).isChecked =
            status and 4 == 4
        (view?.findViewById<CheckBox>(R.id.cb_radio_1006) as CheckBox).isChecked =
            status and 8 == 8
        (view?.findViewById<CheckBox>(R.id.cb_radio_1019) as CheckBox).isChecked =
            status and 0x10 == 0x10
        (view?.findViewById<CheckBox>(R.id.cb_radio_1020) as CheckBox).isChecked =
            status and 0x20 == 0x20
        (view?.findViewById<CheckBox>(R.id.cb_radio_1033) as CheckBox).isChecked =
            status and 0x80 == 0x80
    }

    /**
     * Same bit-to-checkbox mapping as setRadioDataStatus, applied to the Bluetooth row.
     */
    private fun setBlueDataStatus(status: Int) {
        (view?.findViewById<CheckBox>(R.id.cb_bt_1074) as CheckBox).isChecked =
            status and 1 == 1
        (view?.findViewById<CheckBox>(R.id.cb_bt_1084) as CheckBox).isChecked =
            status and 2 == 2
        (view?.findViewById<CheckBox>(R.id.cb_bt_1124) as CheckBox).isChecked =
            status and 4 == 4
        (view?.findViewById<CheckBox>(R.id.cb_bt_1006) as CheckBox).isChecked =
            status and 8 == 8
        (view?.findViewById<CheckBox>(R.id.cb_bt_1019) as CheckBox).isChecked =
            status and 0x10 == 0x10
        (view?.findViewById<CheckBox>(R.id.cb_bt_1020) as CheckBox).isChecked =
            status and 0x20 == 0x20
        (view?.findViewById<CheckBox>(R.id.cb_bt_1033) as CheckBox).isChecked =
            status and 0x80 == 0x80
    }

    /**
     * Same bit-to-checkbox mapping as setRadioDataStatus, applied to the cloud (SIM) row.
     */
    private fun setCloudDataStatus(status: Int) {
        (view?.findViewById<CheckBox>(R.id.cb_cloud_1074) as CheckBox).isChecked =
            status and 1 == 1
        (view?.findViewById<CheckBox>(R.id.cb_cloud_1084) as CheckBox).isChecked =
            status and 2 == 2
        (view?.findViewById<CheckBox>(R.id.cb_cloud_1124) as CheckBox).isChecked =
            status and 4 == 4
        (view?.findViewById<CheckBox>(R.id.cb_cloud_1006) as CheckBox).isChecked =
            status and 8 == 8
        (view?.findViewById<CheckBox>(R.id.cb_cloud_1019) as CheckBox).isChecked =
            status and 0x10 == 0x10
        (view?.findViewById<CheckBox>(R.id.cb_cloud_1020) as CheckBox).isChecked =
            status and 0x20 == 0x20
        (view?.findViewById<CheckBox>(R.id.cb_cloud_1033) as CheckBox).isChecked =
            status and 0x80 == 0x80
    }


    /**
     * Redraws the whole dashboard from the current DeviceDataRepo snapshot. Most values get the
     * normal text color when inside a threshold and red otherwise.
     */
    private fun fillDashBoard() {
        // Returns early when the fragment has no context or is not attached, because the rest
        // needs getString, getKit and the view.
        if (context == null || !isAdded) {
            return
        }
        val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
        val deviceStatus = rtkStatusData.deviceStatus
        val remoteStationInfo = rtkStatusData.remoteStationInfo
        // Read under the same lock the network thread uses when it puts names.
        val station_name = synchronized(stationNames) { stationNames[deviceStatus.src_Station_id] }
        // Starts a lookup only when none is in flight and the cached name is null or empty. An
        // empty name therefore counts as missing and is asked for again on later events.
        if (isGettingRemoteStationInfo.not()) {
            if (station_name.isNullOrEmpty()) {
                getRemoteStationInfo()
            }
        }
        // A missing name clears the label instead of keeping the previous station's name.
        if (station_name != null) {
            mRemoteStationNameTv.text = station_name
        } else {
            mRemoteStationNameTv.text = ""
        }
        // Station id 0 is shown as "(unassigned)" in red, and the name label also turns red. Any
        // other id, such as 17, shows "(17)" in the normal color.
        if (deviceStatus.src_Station_id == 0) {
            mRemoteStationIdInUseTv.text =
                String.format("(%s)", getString(R.string.mapping_common_unassigned))
            mRemoteStationIdInUseTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_red)
            )
            mRemoteStationNameTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_red)
            )
        } else {
            mRemoteStationIdInUseTv.text =
                String.format("(%s)", deviceStatus.src_Station_id.toString())
            mRemoteStationNameTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_text)
            )
            mRemoteStationIdInUseTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_text)
            )
        }
        // Only fix_mode 3 gets the normal color. The label text comes from
        // RTKStatus.DeviceStatus.fixModeToString for every mode.
        if (deviceStatus.fix_mode == 3) {
            mRTKModeTv.setTextColor(getKit().uiHelper.getColor(R.color.base_color_text))
        } else {
            mRTKModeTv.setTextColor(getKit().uiHelper.getColor(R.color.base_color_red))
        }
        mRTKModeTv.text = RTKStatus.DeviceStatus.fixModeToString(deviceStatus.fix_mode)

        // Normal color only for an age from 1 to 4. For example, 3 is normal, while 0 and 5 are
        // red. The text always shows the raw value, as in "(3s)".
        if (deviceStatus.diff_Age < 5 && deviceStatus.diff_Age != 0) {
            mRTKDiffAgeTv.setTextColor(getKit().uiHelper.getColor(R.color.base_color_text))
        } else {
            mRTKDiffAgeTv.setTextColor(getKit().uiHelper.getColor(R.color.base_color_red))
        }
        mRTKDiffAgeTv.text = String.format("(%ss)", deviceStatus.diff_Age.toString())

        // More than 8 satellites is normal: 9 is normal and 8 is red.
        if (deviceStatus.satelliteNumber > 8) {
            mRTKSatelliteTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_text)
            )
        } else {
            mRTKSatelliteTv.setTextColor(getKit().uiHelper.getColor(R.color.base_color_red))
        }
        mRTKSatelliteTv.text = deviceStatus.satelliteNumber.toString()

        // Latitude and longitude are both formatted with FloatFormat.f7.
        view!!.findViewById<TextView>(R.id.tv_rover_location_info_latitude).text =
            FloatFormat.f7(rtkStatusData.deviceStatus.latitude)
        view!!.findViewById<TextView>(R.id.tv_rover_location_info_longitude).text =
            FloatFormat.f7(rtkStatusData.deviceStatus.longitude)
        // Altitude is divided by 1000.0 before FloatFormat.f2 formats it, then the default length
        // unit's symbol is appended. For example, 12345 becomes 12.345 before formatting.
        val lengthUnit = LengthUnits.getDefault()
        view!!.findViewById<TextView>(R.id.tv_rover_location_info_altitude).text =
            FloatFormat.f2(rtkStatusData.deviceStatus.altitude / 1000.0) + lengthUnit.symbol

        // Position accuracy is normal only when it is nonzero and below 0.1. An exact 0 is red,
        // like 0.2. The text is FloatFormat.f3 of the value plus "m".
        if (deviceStatus.posAccuracy < 0.1 && deviceStatus.posAccuracy != 0F) {
            mRTKLocationPositionAccuracyTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_text)
            )
        } else {
            mRTKLocationPositionAccuracyTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_red)
            )
        }
        mRTKLocationPositionAccuracyTv.text =
            String.format("%sm", FloatFormat.f3(deviceStatus.posAccuracy))

        // Height accuracy uses the same rule with a 0.5 limit: normal only for nonzero values
        // below 0.5.
        if (deviceStatus.hgtAccuracy < 0.5 && deviceStatus.hgtAccuracy != 0F) {
            mRTKLocationElevationAccuracyTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_text)
            )
        } else {
            mRTKLocationElevationAccuracyTv.setTextColor(
                getKit().uiHelper.getColor(R.color.base_color_red)
            )
        }
        mRTKLocationElevationAccuracyTv.text =
            String.format("%sm", FloatFormat.f3(deviceStatus.hgtAccuracy))
        // Values 5 and 6 both show the submeter text. Any value outside 0 to 6 leaves the label as
        // it was.
        when(remoteStationInfo.coolectType) {
            0 -> coolectionTypeTv.setText(R.string.mapping_remote_station_accuracy_type_none)
            1 -> coolectionTypeTv.setText(R.string.mapping_remote_station_accuracy_type_high_input)
            2 -> coolectionTypeTv.setText(R.string.mapping_remote_station_accuracy_type_high)
            3 -> coolectionTypeTv.setText(R.string.mapping_remote_station_accuracy_type_low)
            4 -> coolectionTypeTv.setText(R.string.mapping_remote_station_accuracy_type_low_input)
            5 -> coolectionTypeTv.setText(R.string.mapping_remote_station_accuracy_type_submeter)
            6 -> coolectionTypeTv.setText(R.string.mapping_remote_station_accuracy_type_submeter)
            else -> { }
        }

        // Source label precedence: CORS wins over the XRTCM link ("A2"), and Bluetooth is shown
        // when neither is connected.
        val rtcmManger = RTCMManger.getRTCMManger()
        if (rtcmManger.isCorsConnected) {
            mRTKBtSourceTv.text = "CORS"
        } else {
            if (rtcmManger.isXRTCMConnected) {
                mRTKBtSourceTv.text = "A2"
            } else {
                mRTKBtSourceTv.setText(R.string.mapping_common_bluetooth)
            }
        }

        // Cloud side of the data-link diagram, with the same precedence. CORS or XRTCM shows the
        // CORS badge and a green network line. Otherwise, the line depends on the rover's own SIM
        // link.
        if (rtcmManger.isCorsConnected) {
            mDataLinkCloudStationCorsIv.visibility = View.VISIBLE
            mDataLinkLocalNetworkLineV.setBackgroundResource(R.drawable.mapping_shape_line_green)
            mDataLinkLocalNetworkStatusTv.setText((R.string.mapping_rover_location_info_data_link_local_network_status_normal))
            mDataLinkCloudStationNameTv.text = "CORS"
            mCloudStationIv.setImageResource(R.drawable.xdk_ic_data_link_station)
        } else {
            if (rtcmManger.isXRTCMConnected) {
                mDataLinkCloudStationCorsIv.visibility = View.VISIBLE
                mDataLinkLocalNetworkLineV.setBackgroundResource(R.drawable.mapping_shape_line_green)
                mDataLinkLocalNetworkStatusTv.setText((R.string.mapping_rover_location_info_data_link_local_network_status_normal))
                mDataLinkCloudStationNameTv.setText(R.string.mapping_common_cloud_station)
                mCloudStationIv.setImageResource(R.drawable.xdk_ic_data_link_station)
            } else {
                mDataLinkCloudStationCorsIv.visibility = View.INVISIBLE
                mDataLinkCloudStationNameTv.setText(R.string.mapping_common_cloud_station)
                mCloudStationIv.setImageResource(R.drawable.xdk_ic_data_link_station)
                // With SIM_State above 0, the line is green if any of bits 0x01, 0x02, 0x04, 0x08
                // or 0x80 is set in SIM_RTCM_State. For example, 0x30 (only 0x10 and 0x20 set)
                // gives a red dashed line and the disconnected text.
                if (deviceStatus.SIM_State > 0) {
                    val sIM_RTCM_State = deviceStatus.SIM_RTCM_State
                    if (sIM_RTCM_State and 1 == 1 ||
                        sIM_RTCM_State and 2 == 2 ||
                        sIM_RTCM_State and 4 == 4 ||
                        sIM_RTCM_State and 8 == 8 ||
                        sIM_RTCM_State and 0x80 == 0x80
                    ) {
                        mDataLinkLocalNetworkLineV.setBackgroundResource(R.drawable.mapping_shape_line_green)
                        mDataLinkLocalNetworkStatusTv.setText((R.string.mapping_rover_location_info_data_link_local_network_status_normal))
                    } else {
                        mDataLinkLocalNetworkLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                        mDataLinkLocalNetworkStatusTv.setText((R.string.mapping_rover_location_info_data_link_local_network_status_disconnect))
                    }
                } else {
                    mDataLinkLocalNetworkLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                    mDataLinkLocalNetworkStatusTv.setText((R.string.mapping_rover_location_info_data_link_local_network_status_disconnect))
                }
            }
        }

        // The mobile-station block runs after the cloud block, so its station name and icon
        // replace whatever the cloud block set above.
        val nrF_RTCM_State = deviceStatus.NRF_RTCM_State
        val stationConfig = rtkStatusData.stationConfig
        // Bit 0x01 of module_Port must be set before radio bits are considered. Without it, the
        // panel is hidden and the cloud-station name and icon are restored.
        if (stationConfig.module_Port and 1 == 1) {
            // Same five-bit test as the SIM link, applied to NRF_RTCM_State. A match shows the
            // panel, a green line, the mobile-station name and icon, and the channel as the short
            // channel label followed by NRF_Channel.
            if (nrF_RTCM_State and 1 == 1 ||
                nrF_RTCM_State and 2 == 2 ||
                nrF_RTCM_State and 4 == 4 ||
                nrF_RTCM_State and 8 == 8 ||
                nrF_RTCM_State and 0x80 == 0x80
            ) {
                mDataLinkMobileStationCl.visibility = View.VISIBLE
                mDataLinkMobileStationStatusLineV.setBackgroundResource(R.drawable.mapping_shape_line_green)
                mDataLinkMobileStationConnectStatusTv.setText(R.string.mapping_rover_location_info_data_link_local_network_status_normal)
                mDataLinkCloudStationNameTv.setText(R.string.mapping_mobile_station)
                mCloudStationIv.setImageResource(R.drawable.xdk_ic_data_link_mobile_station)
                mDataLinkMobileStationConnectChannelTv.text = String.format(
                    Locale.getDefault(),
                    "%s%d",
                    getString(R.string.mapping_common_channel_simple),
                    stationConfig.NRF_Channel
                )
            } else {
                mDataLinkMobileStationCl.visibility = View.GONE
                mDataLinkMobileStationConnectStatusTv.setText(R.string.mapping_rover_location_info_data_link_local_network_status_disconnect)
                mDataLinkMobileStationStatusLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                mDataLinkCloudStationNameTv.setText(R.string.mapping_common_cloud_station)
                mCloudStationIv.setImageResource(R.drawable.xdk_ic_data_link_station)
            }
        } else {
            mDataLinkMobileStationCl.visibility = View.GONE
            mDataLinkCloudStationNameTv.setText(R.string.mapping_common_cloud_station)
            mCloudStationIv.setImageResource(R.drawable.xdk_ic_data_link_station)
        }
        // Maps the remote station status code to a label. Only 200 draws a green line. 0, 404,
        // 800, 801, 802, 804 and 805 each get their own message on a red dashed line, and any
        // other code shows "unknown" in red.
        when(deviceStatus.statusCode) {
            0 -> {
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_remote_status_no_response)
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
            }
            200 -> {
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_rover_location_info_data_link_local_network_status_normal)
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_green)
            }
            404 -> {
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_remote_status_not_found)
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
            }
            800 -> {
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_remote_status_out_of_reach)
            }
            801 -> {
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_remote_status_offline)
            }
            804 -> {
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_remote_status_low_power)
            }
            805 -> {
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_remote_status_station_been_moved)
            }
            802 -> {
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_remote_status_data_lost)
            }
            else -> {
                mDataLinkRemoteRTKLineV.setBackgroundResource(R.drawable.mapping_shape_line_dash_red)
                mDataLinkRemoteStationStatusTv.setText(R.string.mapping_common_unknown)
            }
        }
    }

    /**
     * Looks up the current source station in the cloud and caches its name. It leaves the
     * in-flight flag untouched and does nothing when there is no session proxy or session, when
     * the rover reports deviceConnectStatus of 0 or less, or when the source id is 0.
     */
    private fun getRemoteStationInfo() {
        val rtkStatus = DeviceDataRepo.instance.rtkStatusData
        val sessionProxy = SessionManager.sessionProxy ?: return
        val rtkSession = sessionProxy.getSession() ?: return
        val endPoint = RoverDataLooper.endpoint
        val serverRegistry = ServerRegistry.getInstance()
        val rtkApi = CloudManager.getRTKApi()
        if (rtkStatus.deviceConnectStatus > 0) {
            if (rtkStatus.deviceStatus.src_Station_id == 0) {
                return
            }
            // Set before the request is queued so fillDashBoard events that arrive meanwhile do
            // not start a second lookup.
            isGettingRemoteStationInfo = true
            // The call is only built here. It runs synchronously with execute() on the network
            // executor below, off the main thread.
            val stationInfoBean = rtkApi.getStationInfo(
                "YOUR_RTK_API_KEY",
                rtkStatus.deviceStatus.src_Station_id, rtkStatus.deviceStatus.latitude,
                rtkStatus.deviceStatus.longitude
            )
            serverRegistry.appExecutors.networkIO().execute {
                try {
                    // Any failure here, such as a null body or data, a failed cast or a network
                    // error, lands in the outer catch, which clears the in-flight flag so a later
                    // event can retry.
                    val exc = stationInfoBean.execute().body() as RtkApiResult<RTKStationInfo>
                    val info = exc.data as RTKStationInfo
                    isGettingRemoteStationInfo = false
                    val remoteStationInfo = RemoteStationInfo()
                    // The name is stored under src_Station_id as read when this task runs.
                    synchronized(stationNames) { stationNames.put(rtkStatus.deviceStatus.src_Station_id, info.name) }
                    // Push the cloud info to the rover when it holds no or another station's info
                    if (rtkStatus.remoteStationInfo.station_id == 0 || rtkStatus.remoteStationInfo.station_id != rtkStatus.deviceStatus.src_Station_id) {
                        // Copies the cloud station fields into a RemoteStationInfo to send to the
                        // rover.
                        remoteStationInfo.Altitude = info.altitude
                        remoteStationInfo.CoolectType = info.coolect_type
                        remoteStationInfo.Latitude = info.latitude
                        remoteStationInfo.Longitude = info.longitude
                        remoteStationInfo.SatelliteNumber = info.satellite_number
                        remoteStationInfo.SIM_Rssi = info.sim_rssi
                        remoteStationInfo.SIM_State = info.sim_state
                        remoteStationInfo.station_id = info.station_id
                        remoteStationInfo.Voltage = info.voltage
                        // The send goes over the current session to RoverDataLooper's endpoint. An
                        // IOException is only printed and does not undo the cached name.
                        try {
                            val setRemoteStationInfo =
                                xrtkProtocol.setRemoteStationInfo(remoteStationInfo)
                            rtkSession.call(setRemoteStationInfo).setTo(endPoint).execute()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    // The flag is also cleared on success, before the name is cached, so every
                    // path out of the task leaves it false.
                    isGettingRemoteStationInfo = false
                }
            }
        }
    }
}
