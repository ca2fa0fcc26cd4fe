/*
 * Builds one row of a selectable list of discovered devices: bind derives an address string from
 * the item's ip bytes, a name and serial text from whichever description subtype the item carries,
 * a type label from the integer device type, and an icon from the same type. The private lookups
 * turn type codes into string or drawable resources through `when` tables, and each falls back to
 * an "unknown" entry for codes it does not list. The address is shown only in debug mode, while
 * name, type, serial and icon are set on every bind.
 */
package com.ralranix.agri.operation.component.device

import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.session.protocol.dls.model.PSeriesDescription
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.dls.model.XStationDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import java.util.Locale

class DeviceDiscoveryAdapter : AbstractSelectAdapter<DiscoveryDevice>(R.layout.operation_item_device_discovery) {
    companion object {
        const val TYPE_TITLE = 1

        const val TYPE_UAV = 2

        const val TYPE_PAIRED_DEVICE = 3

        const val TYPE_DESCOVERY_DEVICE = 4
    }

    override fun bind(vh: BaseViewHolder, item: DiscoveryDevice, isSelected: Boolean) {

        val description = item.description
        var name = ""
        var sn = ""
        var address: String = ""
        val deviceName = getTypeName(item.deviceType)
        // Bluetooth RTK devices carry their address as text
        if (item.deviceType == 65544) {
            address = String(item.ip)
        } else {
            // Only an ip of exactly four bytes is formatted through MeshAddress. Any other length,
            // including empty, is turned straight into a String using the platform default
            // charset. For example, a 4-byte ip gets mesh formatting, while a 16-byte ip becomes
            // raw text.
            if (item.ip.isNotEmpty() && item.ip.size == 4) {
                address = MeshAddress(item.ip).toString()

            } else {
                address = String(item.ip)
            }
        }
        // A null description, or one of any other class, leaves name and sn empty, so the row
        // shows only the type label, the icon and, in debug mode, the address.
        when (description) {
            is PSeriesDescription -> {
                name = description.deviceName ?: ""
                // Locale.ROOT keeps the upper-casing the same whatever the phone's locale is. A
                // null serial leaves sn empty, with no "SN " prefix.
                description.deviceSN?.let { sn = "SN " + it.toUpperCase(Locale.ROOT) }
            }

            is RTKDescription -> {
                name = description.deviceName ?: ""
                // Only type 8 gets a serial line, so an RTK description on type 65544 shows none.
                // A null serial here still produces the bare text "SN ".
                if (item.deviceType == 8) {
                    sn = "SN " + (description.deviceSN ?: "")
                }
            }

            is XStationDescription -> {
                // The name is the type label, so tv_name and tv_type show the same text. The
                // serial is shown without the "SN " prefix that the other branches add.
                name = getTypeName(item.deviceType)
                sn = description.deviceSN ?: ""
            }

        }

        vh.setText(R.id.tv_name, name)
            .setText(R.id.tv_type, deviceName)
            .setText(R.id.tv_sn, sn)
            .setImageResource(R.id.iv_icon, getDiscoveryDeviceIcon(item.deviceType))
        // tv_address is written only in debug mode; otherwise this method leaves that view as it
        // is.
        if (AppConfig.isDebugMode()) {
            vh.setText(R.id.tv_address, address)
        }

    }


    /**
     * Codes 0 to 4 map to fixed labels, and any other code keeps its number in the text. For
     * example, 7 gives "N/A(7)".
     */
    private fun getRTKDeviceFixModeString(fixMode: Int): String {
        var mode = when (fixMode) {
            0 -> "N/A"
            1 -> "SINGLE"
            2 -> "FLOAT"
            3 -> "RTK"
            4 -> "FIX"
            else -> "N/A(${fixMode})"
        }
        return mode
    }


    /**
     * A code that is not listed gets the unknown label with the code appended, so 99 gives that
     * label followed by "99". Type 32 joins two resources together, while 4103 uses the first of
     * them alone.
     */
    private fun getTypeName(type: Int): String {
        return when (type) {
            16 -> Res.getString(R.string.operation_device_type_dt)
            8 -> Res.getString(R.string.operation_device_type_rtk)
            65544 -> Res.getString(R.string.operation_device_type_rtk_bt)
            4100 -> Res.getString(R.string.operation_device_type_acb)
            4101 -> Res.getString(R.string.operation_device_type_acs)
            4102 -> Res.getString(R.string.operation_device_type_acs2)
            32 -> Res.getString(R.string.operation_device_type_wg1) + Res.getString(R.string.operation_0228_302)
            4103 -> Res.getString(R.string.operation_device_type_wg1)
            256 -> Res.getString(R.string.operation_device_type_series_p)
            512 -> Res.getString(R.string.operation_device_type_c)
            else -> Res.getString(R.string.operation_device_type_unknown) + type
        }
    }

    /**
     * Both branches list the same type codes and differ only in choosing the normal or the
     * disabled drawable. Codes 8 and 65544 share one icon, as do 32 and 4103.
     */
    private fun getDeviceIcon(type: Int, online: Boolean): Int {
        return if (online) {
            when (type) {
                16 -> R.drawable.xdk_ic_device_dt
                8 -> R.drawable.xdk_ic_device_xrtk
                65544 -> R.drawable.xdk_ic_device_xrtk
                4100 -> R.drawable.xdk_ic_device_acb
                4101 -> R.drawable.xdk_ic_device_acs1
                4102 -> R.drawable.xdk_ic_device_acs2
                32 -> R.drawable.xdk_ic_device_wg1
                256 -> R.drawable.xdk_ic_device_uav_xp
                4103 -> R.drawable.xdk_ic_device_wg1
                else -> R.drawable.base_ic_device_unknown
            }
        } else {
            when (type) {
                16 -> R.drawable.xdk_ic_device_dt_disabled
                8 -> R.drawable.xdk_ic_device_xrtk_disabled
                65544 -> R.drawable.xdk_ic_device_xrtk_disabled
                4100 -> R.drawable.xdk_ic_device_acb_disabled
                4101 -> R.drawable.xdk_ic_device_acs1_disabled
                4102 -> R.drawable.xdk_ic_device_acs2_disabled
                32 -> R.drawable.xdk_ic_device_wg1_disabled
                256 -> R.drawable.xdk_ic_device_uav_xp_disabled
                4103 -> R.drawable.xdk_ic_device_wg1_disabled
                else -> R.drawable.base_ic_device_unknown_offline
            }
        }
    }

    /**
     * This table lists fewer codes than getDeviceIcon. For example, 4100 gets the unknown icon
     * here even though getDeviceIcon has its own icon for it.
     */
    private fun getDiscoveryDeviceIcon(type: Int): Int = when (type) {
        16 -> R.drawable.base_ic_device_discovery_xstation
        32 -> R.drawable.xdk_ic_device_wg1
        256 -> R.drawable.base_ic_device_discovery_uav
        65544, 8 -> R.drawable.base_ic_device_discovery_rtk
        else -> R.drawable.base_ic_device_unknown
    }

}
