/*
 * Binds a mixed device list to rows: the delegate picks a layout from each item's runtime class,
 * and bind fills that row with a name, a type label, an SN, an icon and, in debug mode, an
 * address. Plain strings and TitleBean items become section headers. Uav, Device and
 * DiscoveryDevice items become device rows. The private helpers turn integer type codes and RTK
 * fix modes into labels and drawables. Paired and discovered rows share these helpers, so a type
 * code gets the same label in both.
 */
package com.ralranix.agri.operation.component.device

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.xa.xdk.common.Res
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.component.device.model.TitleBean
import com.ralranix.agri.operation.session.protocol.dls.model.PSeriesDescription
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.dls.model.XStationDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import java.util.Locale

/**
 * Rows are told apart only by their runtime class, so the list can mix headers, aircraft, paired
 * devices and search results in one list.
 */
class DeviceAdapterV2 : AbstractSelectAdapter<Any>(R.layout.operation_item_device) {
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_UAV = 2
        const val TYPE_PAIRED_DEVICE = 3   //设备
        const val TYPE_DESCOVERY_DEVICE = 4    //搜索到的设备
    }

    init {
        // 种类设置代理类
        multiTypeDelegate = object : MultiTypeDelegate<Any>() {
            // Checks run top to bottom, and the first match wins. Any other object, including
            // String and TitleBean, falls to the title layout.
            override fun getItemType(t: Any): Int {
                return when (t) {
                    is Uav -> TYPE_UAV
                    is Device -> TYPE_PAIRED_DEVICE
                    is DiscoveryDevice -> TYPE_DESCOVERY_DEVICE
                    else -> TYPE_TITLE
                }
            }
        }
        // 设置类型对应的布局
        multiTypeDelegate.registerItemType(TYPE_TITLE, R.layout.operation_item_device_title)
            .registerItemType(TYPE_UAV, R.layout.operation_item_device)
            .registerItemType(TYPE_PAIRED_DEVICE, R.layout.operation_item_device)
            .registerItemType(TYPE_DESCOVERY_DEVICE, R.layout.operation_item_device_discovery)
    }

    /**
     * Dispatches on the item's class. Rows are reused, so each branch sets every view it toggles;
     * an item that matches no branch leaves its row unchanged.
     */
    override fun bind(vh: BaseViewHolder, item: Any, isSelected: Boolean) {

        if (item is String) {
            // A plain string header hides the refresh button.
            vh.setText(R.id.tv_title, item)
                .setVisible(R.id.btn_refresh, false)
        } else if (item is TitleBean) {
            // A TitleBean header shows the refresh button and registers it as a child click, so
            // the adapter's child-click listener receives the tap.
            vh.setText(R.id.tv_title, item.title)
                .setVisible(R.id.btn_refresh, true)
                .addOnClickListener(R.id.btn_refresh)
        } else if (item is Uav) {
            //飞机
            val online = item.isDeviceOnLine
            // An offline aircraft gets the offline drawable; the other fields are filled the same
            // way either way.
            val iconRes =
                if (online) R.drawable.base_ic_device_uav else R.drawable.base_ic_device_uav_offline
            val id = item.localEndpoint.toString() + ""
            vh.setText(R.id.tv_name, item.name)
                .setText(
                    R.id.tv_sn,
                    vh.itemView.context.resources.getString(R.string.sn_string) + " " + item.sn
                )
                .setText(R.id.tv_type, UavModelUtil.getModelString(item.sn))
                .setGone(R.id.tv_deploy, item.profile.deployed)
                .setImageResource(R.id.iv_icon, iconRes)
            // The endpoint text is written only in debug mode; outside it, this code does not set
            // tv_address.
            if (AppConfig.isDebugMode()) {
                vh.setText(R.id.tv_address, id)
            }
        } else if (item is Device) {
            // For types 8, 256, 512, 65544 and 4100–4102, the device's own name is shown. Any
            // other code, such as 32 or 4103, shows its type label instead.
            var name = ""
            when (item.type) {
                8, 256, 512, 65544,
                4100, 4101, 4102 -> name = item.name
                else -> name = getTypeName(item.type)
            }

            var webType = getTypeName(item.type)
            var sn = ""
            if (item.sn.isNotEmpty()) {
                sn = "SN " + item.sn
            }
            // Type 65544 always decodes its address bytes as text. Other types format exactly four
            // bytes as a MeshAddress and decode any other length as text.
            var address = if (item.type != 65544) {
                if (item.address.isNotEmpty() && item.address.size == 4) {
                    MeshAddress(item.address).toString()
                } else {
                    String(item.address)
                }
            } else {
                String(item.address)
            }

            // Only type 256 reads the "uav" tag. A missing tag, a non-Uav tag or a null profile
            // leaves the deploy marker hidden.
            var uavDeployed = false
            if (item.type == 256) {
                uavDeployed = (item.tags["uav"] as? Uav)?.profile?.deployed ?: false
            }

            // Type 8 appends work mode and fix mode from its "rtk" tag. For example, fixMode 3
            // turns the label into "<rtk label>  ·  <work mode>  ·  RTK". Without the tag, the
            // plain label stays.
            when (item.type) {
                8 -> {
                    val rtk = item.tags["rtk"] as? RTKDescription
                    rtk?.apply {
                        webType +=
                                "  ·  ${
                                    OperationRes.getRTKDeviceWorkModeString(workMode)
                                }  ·  ${getRTKDeviceFixModeString(fixMode)}"
                    }
                }
            }

            // Type 32 does the same with its "wg1" tag.
            when (item.type) {
                32 -> {
                    val wg1 = item.tags["wg1"] as? RTKDescription
                    wg1?.apply {
                        webType +=
                                "  ·  ${
                                    OperationRes.getRTKDeviceWorkModeString(workMode)
                                }  ·  ${getRTKDeviceFixModeString(fixMode)}"
                    }
                }
            }
            // The sub-icon is shown only for type 65544. Both branches set it because the row may
            // be reused from a 65544 item.
            if (item.type == 65544)
                vh.setVisible(R.id.iv_sub_icon, true)
            else vh.setGone(R.id.iv_sub_icon, false)
            vh.setImageResource(R.id.iv_icon, getDeviceIcon(type = item.type, online = item.online))
                .setText(R.id.tv_name, name)
                .setText(R.id.tv_type, webType)
                .setText(R.id.tv_sn, sn)
                .setGone(R.id.tv_deploy, uavDeployed)
            if (AppConfig.isDebugMode()) {
                vh.setText(R.id.tv_address, address)
            }
            // The "new" marker is visible only while hasNew is true.
            vh.setGone(R.id.tv_new, item.hasNew)
        } else if (item is DiscoveryDevice) {
            var title = ""
            val description = item.description

            // The label starts as the type name; only an RTKDescription appends modes to it.
            var webType = getTypeName(item.deviceType)
            // Uses the same address rule as paired devices: text for 65544, a MeshAddress for four
            // bytes, otherwise text.
            val ip = if (item.deviceType == 65544) {
                String(item.ip)
            } else {
                if (item.ip.isNotEmpty() && item.ip.size == 4) {
                    MeshAddress(item.ip).toString()
                } else {
                    String(item.ip)
                }
            }
            var sn = ""

            // Any other description type, or null, leaves title and SN empty.
            when (description) {
                is PSeriesDescription -> {
                    title = description.deviceName ?: ""
                    if (description.deviceSN != null)
                        // The whole string, prefix included, is uppercased.
                        sn = ("SN " + description.deviceSN).uppercase(Locale.getDefault())
                }
                is RTKDescription -> {
                    title = description.deviceName ?: ""
                    // Only discovered type 8 shows an SN here; other RTK descriptions show none.
                    if (item.deviceType == 8) {
                        sn = "SN ${description.deviceSN ?: ""}"
                    }
                    webType +=
                        "  ·  ${
                            OperationRes.getRTKDeviceWorkModeString(description.workMode)
                        }  ·  ${getRTKDeviceFixModeString(description.fixMode)}"
                }
                is XStationDescription -> {
                    // XStation descriptions use the type label as the title and show the bare SN
                    // with no prefix.
                    title = getTypeName(item.deviceType)
                    sn = description.deviceSN ?: ""
                }
            }
            vh.setText(R.id.tv_name, title)
                .setText(R.id.tv_type, webType)
                .setText(R.id.tv_sn, sn)
                .setImageResource(R.id.iv_icon, getDiscoveryDeviceIcon(item.deviceType))
            if (AppConfig.isDebugMode()) {
                vh.setText(R.id.tv_address, ip)
            }
        }
    }

    /**
     * Maps codes 0–4 to fixed labels. Any other code keeps its number, so 7 becomes "N/A(7)".
     */
    private fun getRTKDeviceFixModeString(fixMode: Int): String {
        return when (fixMode) {
            0 -> "N/A"
            1 -> "SINGLE"
            2 -> "FLOAT"
            3 -> "RTK"
            4 -> "FIX"
            else -> "N/A($fixMode)"
        }
    }

    /**
     * Discovered 8 and 65544 share one drawable; unlisted codes get the unknown icon.
     */
    private fun getDiscoveryDeviceIcon(type: Int): Int {
        return when (type) {
            8 -> R.drawable.base_ic_device_discovery_rtk
            16 -> R.drawable.base_ic_device_discovery_xstation
            32 -> R.drawable.xdk_ic_device_wg1
            65544 -> R.drawable.base_ic_device_discovery_rtk
            256 -> R.drawable.base_ic_device_discovery_uav
            else -> R.drawable.base_ic_device_unknown
        }
    }

    /**
     * An unlisted code gets the unknown label with the number appended, so 999 gives
     * "<unknown>999". Code 32 joins two strings, while 4103 uses the first of them alone.
     */
    private fun getTypeName(type: Int): String {
        var name = ""
        when (type) {
            8 -> name = Res.getString(R.string.operation_device_type_rtk)
            32 -> name =
                Res.getString(R.string.operation_device_type_wg1) + Res.getString(R.string.operation_0228_302)
            16 -> name = Res.getString(R.string.operation_device_type_dt)
            256 -> name = Res.getString(R.string.operation_device_type_series_p)
            512 -> name = Res.getString(R.string.operation_device_type_c)
            65544 -> name = Res.getString(R.string.operation_device_type_rtk_bt)
            4100 -> name = Res.getString(R.string.operation_device_type_acb)
            4101 -> name = Res.getString(R.string.operation_device_type_acs)
            4102 -> name = Res.getString(R.string.operation_device_type_acs2)
            4103 -> name =
                Res.getString(R.string.operation_device_type_wg1)
            else -> name = Res.getString(R.string.operation_device_type_unknown) + type
        }
        return name
    }

    /**
     * Each listed code has an online and a disabled drawable. Codes 65544 and 4103 reuse the
     * drawables of 8 and 32.
     */
    private fun getDeviceIcon(type: Int, online: Boolean): Int {
        return when (type) {
            8 -> {
                if (online) {
                    R.drawable.xdk_ic_device_xrtk
                } else R.drawable.xdk_ic_device_xrtk_disabled
            }
            32 -> {
                if (online) R.drawable.xdk_ic_device_wg1 else R.drawable.xdk_ic_device_wg1_disabled
            }
            16 -> {
                if (online) R.drawable.xdk_ic_device_dt else R.drawable.xdk_ic_device_dt_disabled
            }
            256 -> {
                if (online) R.drawable.xdk_ic_device_uav_xp else R.drawable.xdk_ic_device_uav_xp_disabled
            }
            65544 -> {
                if (online) R.drawable.xdk_ic_device_xrtk else R.drawable.xdk_ic_device_xrtk_disabled
            }
            4100 -> {
                if (online) R.drawable.xdk_ic_device_acb else R.drawable.xdk_ic_device_acb_disabled
            }
            4101 -> {
                if (online) R.drawable.xdk_ic_device_acs1 else R.drawable.xdk_ic_device_acs1_disabled
            }
            4102 -> {
                if (online) R.drawable.xdk_ic_device_acs2 else R.drawable.xdk_ic_device_acs2_disabled
            }
            4103 -> {
                if (online) R.drawable.xdk_ic_device_wg1 else R.drawable.xdk_ic_device_wg1_disabled
            }
            // 未知类型
            else -> {
                if (online) R.drawable.base_ic_device_unknown else R.drawable.base_ic_device_unknown_offline
            }
        }
    }
}
