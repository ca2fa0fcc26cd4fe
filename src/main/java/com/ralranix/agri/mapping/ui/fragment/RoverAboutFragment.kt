/*
 * Shows a read-only about screen for a rover device, filled once from the current RTK status
 * snapshot in DeviceDataRepo. initView binds every view, and fillData, reached through initData,
 * formats the device info into them. The device ID is shown as uppercase hex, and the versions go
 * through ProtocolVersion.toString. The GPS version, IMEI and ICCID values are converted with
 * String(...). The device model decides which network card rows are visible.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.operation.session.util.ProtocolVersion

class RoverAboutFragment : BaseFragment() {

    private lateinit var firmWareVersionTv: TextView
    private lateinit var hardWareVersionTv: TextView
    private lateinit var deviceIdVersionTv: TextView
    private lateinit var bootloaderVersionTv: TextView
    private lateinit var gpsVersionTv: TextView
    private lateinit var dataTransmissionVersionTv: TextView
    /**
     * Row container that is shown or hidden as a whole, so its label disappears together with
     * networkCardVersionTv.
     */
    private lateinit var networkCardVersionLl: LinearLayout

    private lateinit var networkCardVersionTv: TextView
    private lateinit var m4gVersionTv: TextView
    private lateinit var mIMEITv: TextView
    private lateinit var mIMEI2Tv: TextView
    private lateinit var mIMEI3Tv: TextView
    private lateinit var mICCIDTv: TextView
    private lateinit var mICCID2Tv: TextView
    private lateinit var mICCID3Tv: TextView

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_about_rover
    }

    /**
     * Every lateinit field is bound here, so this must run before fillData, or reading an unset
     * field throws UninitializedPropertyAccessException.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        firmWareVersionTv = container.findViewById(R.id.tv_location_system_firmware_version)
        hardWareVersionTv = container.findViewById(R.id.tv_location_system_hardware_version)
        deviceIdVersionTv = container.findViewById(R.id.tv_location_system_device_id)
        bootloaderVersionTv = container.findViewById(R.id.tv_location_system_bootloader_version)
        gpsVersionTv = container.findViewById(R.id.tv_location_system_gps_version)
        dataTransmissionVersionTv = container.findViewById(R.id.tv_rover_module_data_transmission_version)
        networkCardVersionLl = container.findViewById(R.id.ll_rover_module_network_card_version)
        networkCardVersionTv = container.findViewById(R.id.tv_rover_module_network_card_version)
        m4gVersionTv = container.findViewById(R.id.tv_network_card_details_4g_version)
        mIMEITv = container.findViewById(R.id.tv_network_card_details_imei)
        mIMEI2Tv = container.findViewById(R.id.tv_network_card_details_imei2)
        mIMEI3Tv = container.findViewById(R.id.tv_network_card_details_imei3)
        mICCIDTv = container.findViewById(R.id.tv_network_card_details_iccid)
        mICCID2Tv = container.findViewById(R.id.tv_network_card_details_iccid2)
        mICCID3Tv = container.findViewById(R.id.tv_network_card_details_iccid3)
    }

    /**
     * The data is read only once, so later changes in DeviceDataRepo do not update the screen
     * unless fillData is called again.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fillData()
    }

    private fun fillData() {
        val data = DeviceDataRepo.instance.rtkStatusData
        // An empty dev_id skips the assignment, so the view keeps whatever text the layout gave
        // it.
        if (data.deviceInfo.dev_id.isNotEmpty()) {
            val deviceId = HexString.valueOf(data.deviceInfo.dev_id, "").uppercase()
            deviceIdVersionTv.text = deviceId
        }
        hardWareVersionTv.text = ProtocolVersion.toString(data.deviceInfo.hardwareVersion)
        firmWareVersionTv.text = ProtocolVersion.toString(data.deviceInfo.softWareVersion)
        bootloaderVersionTv.text = ProtocolVersion.toString(data.deviceInfo.bootVersion)
        gpsVersionTv.text = String(data.deviceInfo.gpsVersion)
        dataTransmissionVersionTv.text = ProtocolVersion.toString(data.deviceInfo.nrfVersion)
        // dev_model drives two separate checks. Models 4 and 7 get only the network card version
        // row, models 5 and 6 get that row plus the extra 4G details, and every other model gets
        // neither.
        val deviceModel = data.deviceInfo.dev_model

        // Models 4 to 7 report a network card version
        if (deviceModel == 4 || deviceModel == 5 ||
            deviceModel == 6 || deviceModel == 7
        ) {
            networkCardVersionTv.text = ProtocolVersion.toString(data.deviceInfo._4GVersion)
            networkCardVersionLl.visibility = View.VISIBLE
        } else {
            networkCardVersionLl.visibility = View.GONE
        }
        // The first IMEI and ICCID rows are never hidden, so they are filled for every model.
        mIMEITv.text = String(data.deviceInfo.imei)
        mICCIDTv.text = String(data.deviceInfo.iccid)

        // Visibility is set on each value's parent ViewGroup so its label row hides with it; the
        // cast throws if a parent is not a ViewGroup.
        val m4gParent = m4gVersionTv.parent as ViewGroup
        val mIMEI2Parent = mIMEI2Tv.parent as ViewGroup
        val mIMEI3Parent = mIMEI3Tv.parent as ViewGroup
        // mICCIDTv's own parent is not in this list, which keeps the first ICCID row visible.
        val iccidParent = mICCID2Tv.parent as ViewGroup
        val iccid3Parent = mICCID3Tv.parent as ViewGroup
        // Only models 5 and 6 show the extra 4G details
        if (deviceModel == 5 || deviceModel == 6) {
            m4gParent.visibility = View.VISIBLE
            mIMEI2Parent.visibility = View.VISIBLE
            mIMEI3Parent.visibility = View.VISIBLE
            iccidParent.visibility = View.VISIBLE
            iccid3Parent.visibility = View.VISIBLE
            // This is the same _4GVersion shown in the network card row, so models 5 and 6 display
            // it in two places.
            m4gVersionTv.text = ProtocolVersion.toString(data.deviceInfo._4GVersion)
            mIMEI2Tv.text = String(data.deviceInfo.imei2)
            mIMEI3Tv.text = String(data.deviceInfo.imei3)
            mICCID2Tv.text = String(data.deviceInfo.iccid2)
            mICCID3Tv.text = String(data.deviceInfo.iccid3)
        } else {
            // Hidden rows keep their previous text because nothing here clears it.
            m4gParent.visibility = View.GONE
            mIMEI2Parent.visibility = View.GONE
            mIMEI3Parent.visibility = View.GONE
            iccidParent.visibility = View.GONE
            iccid3Parent.visibility = View.GONE
        }
    }
}
