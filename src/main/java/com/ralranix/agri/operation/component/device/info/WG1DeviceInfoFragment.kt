/*
 * Shows a full-screen dialog of a WG1 device's state, taken from a WGDeviceInfoResult that the
 * caller must assign to info before showing it. initView sets the title. Each onResume copies
 * battery, charge and GPS status, radio addresses, channel, work mode and versions into
 * TextSaoItem rows. Coded values go through the three lookup methods, addresses through longToIp
 * and versions through Version.toString, with null fields replaced by defaults first.
 */
package com.ralranix.agri.operation.component.device.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult

class WG1DeviceInfoFragment : BaseDialogFragment() {

    // 基础 Device 信息
    var info: WGDeviceInfoResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! throws when the fragment is detached. Android attaches a fragment before
        // onCreate, so the kit is set before any view work.
        setKit(KitImpl(context!!))
    }

    override fun initView(inflater: LayoutInflater, view: View, savedInstanceState: Bundle?) {
        setFullScreen(true)
        this.setTitle(R.string.xdk_device_type_wg1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_infor_device_wg1
    }

    override fun onResume() {
        super.onResume()
        // Rows are refilled on every resume from whatever info holds at that moment. While info is
        // null they keep the layout's contents.
        if (this.info != null) {
            // 设备类型
            view!!.findViewById<TextSaoItem>(R.id.tv_device_type).text = resources.getString(R.string.xdk_device_type_wg1)

            // 电池电量
            view!!.findViewById<TextSaoItem>(R.id.tv_battery).text = "${info?.battery}%"

            // USB 充电状态
            val usbBatteryStatus = info?.UsbChargeStatus ?: 0
            // A missing charge status becomes 0, the first case of getBatteryStatus.
            view!!.findViewById<TextSaoItem>(R.id.tv_usb_battery).text = getBatteryStatus(usbBatteryStatus)

            // GPS状态
            val mGpsStatus = this.info?.GpsStatus ?: 0
            // A null GPS status likewise becomes 0, which maps to none.
            val status = getGPSStatus(mGpsStatus)
            view!!.findViewById<TextSaoItem>(R.id.tv_gps).text = status

            // Xlink 本地 ip 与目标 ip
            view!!.findViewById<TextSaoItem>(R.id.tv_xlink_local).text = longToIp(info?.ModuleRadioLocalAddress  ?: 0)
            // Both radio addresses arrive packed into a Long. A null address becomes 0 and prints
            // as 0.0.0.0.
            view!!.findViewById<TextSaoItem>(R.id.tv_xlink_targe).text = longToIp(info?.ModuleRadioDestinationAddress ?: 0)

            // channel，就是Xlink已使用信道
            view!!.findViewById<TextSaoItem>(R.id.tv_xlink_channel).text = info?.ModuleRadioChannel.toString()

            // A null network type falls back to 1 rather than 0, so missing data shows the entry
            // for code 1.
            view!!.findViewById<TextSaoItem>(R.id.item_xlink_mode).text = getWorkMode(info?.ModuleRadioNetWorkType ?: 1).toString()

            // WG主固件版本号
            view!!.findViewById<TextSaoItem>(R.id.tv_fw_main).text = Version.toString(info?.SoftwareVersion ?: 0)

            // WG硬件版本号
            view!!.findViewById<TextSaoItem>(R.id.tv_hw).text = Version.toString(info?.HardwareVersion ?: 0)

            // Xlink固件版本
            view!!.findViewById<TextSaoItem>(R.id.tv_fw_xlink).title = "${resources.getString(R.string.base_rc_detail_xlink)}-${resources.getString(R.string.xdk_device_info_firmware_version)}"
            view!!.findViewById<TextSaoItem>(R.id.tv_fw_xlink).text = Version.toString((info?.ModuleRadioVersion ?: 0))


            // Xlink硬件版本
            view!!.findViewById<TextSaoItem>(R.id.tv_fw_net).title = "${resources.getString(R.string.base_rc_detail_xlink)}-${resources.getString(R.string.xdk_device_info_hardware_version)}"
            // This row is labelled with the hardware-version resource, but its value is
            // ModuleXfdtVersion, with null read as 0.
            view!!.findViewById<TextSaoItem>(R.id.tv_fw_net).text = Version.toString((info?.ModuleXfdtVersion ?: 0))

        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * 将Long类型转化为ip字符串
     */
    fun longToIp(number: Long): String {
        // Splits the value into four dotted octets, most significant first, by masking and
        // shifting. Example: 3232235521 (0xC0A80001) gives 192, 168, 0 and 1, so the result is
        // 192.168.0.1.
        return StringBuffer()
                .append(number shr 24).append(".")
                .append((number and 0xffffff) shr 16).append(".")
                .append((number and 0xffff) shr 8).append(".")
                .append(number and 0xff).toString()
    }

    fun getWorkMode(mode: Int): String {
        // Codes 0 to 5 get fixed labels. Any other code gets the localized unknown text followed
        // by the code in parentheses, so 9 yields that text plus (9).
        return when (mode) {
            0 -> "自动"
            1 -> "MESH从模式"
            2 -> "MESH主模式"
            3 -> "STA"
            4 -> "AP"
            5 -> "AP+1021"
            else -> Res.getString(com.xa.xdk.R.string.xdk_rc_unknown) + "($mode)"
        }
    }

    fun getBatteryStatus(status: Int) : String {
        // Codes 0 to 3 get fixed labels. Any other code gets a fixed unknown label without the
        // code.
        return when (status) {
            0 -> "未充电"
            1 -> "慢充"
            2 -> "快充"
            3 -> "充电完成"
            else  -> "未知"
        }
    }

    fun getGPSStatus(status: Int) : String {
        // GPS codes 0 to 6 map to short lowercase labels. Other codes fall to the unknown label.
        return when (status) {
            0 -> "none"
            1 -> "fix"
            2 -> "2d"
            3 -> "3d"
            4 -> "single"
            5 -> "float"
            6 -> "rtk"
            else -> "未知"
        }
    }

}
