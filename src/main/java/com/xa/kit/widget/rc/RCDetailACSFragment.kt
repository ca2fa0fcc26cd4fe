/*
 * Shows the details of a remote controller and lets the user change its hotspot and options.
 * onCreateView inflates the layout. onViewCreated hides the mesh and IP rows and wires the tap
 * handlers. onUIUpdated copies the state of rc into every row, and it runs on each onResume and
 * whenever the base class calls it. Two fields shape what it draws: showHardware switches the
 * version rows between hardware and firmware strings, and dataLevel1 together with debug decides
 * whether the debug group is shown.
 */
package com.xa.kit.widget.rc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.DividerSaoItem
import com.xa.kit.widget.item.GroupSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.util.HexString

import java.util.Locale

class RCDetailACSFragment : BaseRCDetailFragment() {

    /**
     * Flipped by tapping the version title. The version rows only follow it on the next
     * onUIUpdated pass, not at the moment of the tap.
     */
    private var showHardware: Boolean = false

    /**
     * Counts taps on the volume row. The debug group opens only when this is exactly 10, so an
     * eleventh tap closes it again unless debug is set.
     */
    private var dataLevel1: Int = 0
    private var dataLevel2: Int = 0

    /**
     * When true, onUIUpdated shows the debug group whatever dataLevel1 is.
     */
    private var debug = true

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These rows start hidden. onUIUpdated fills their text and toggles the enclosing
        // vg_debug_info group, but it never sets these rows back to visible.
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).visibility = View.GONE

        rc.modules.find(RCModule.TYPE_XLINK)

        // Visibility is chosen once from rc.isOnline at view creation. onUIUpdated does not
        // revisit it when the link status changes.
        requireView().findViewById<ButtonSaoItem>(R.id.btn_option).visibility =
            if (rc.isOnline) View.VISIBLE else View.GONE

        requireView().findViewById<TextSaoItem>(R.id.tv_volume).setOnClickListener {
            dataLevel1++
        }

        requireView().findViewById<TextSaoItem>(R.id.tv_fw_main).setOnClickListener {
            dataLevel2++
        }

        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid).setOnClickAction {
            showHotspotConfigDialog()
        }

        requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password).setOnClickAction {
            showHotspotConfigDialog()
        }

        requireView().findViewById<ButtonSaoItem>(R.id.btn_option).setClickAction {
            showOptionDialog()
        }

        // Only the title text changes here; the version values change on the next onUIUpdated
        // pass.
        requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).setOnClickListener {
            showHardware = !showHardware
            if(showHardware){
                requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).setTitle(Res.getString(R.string.base_rc_detail_versions_hardware))
            }else{
                requireView().findViewById<DividerSaoItem>(R.id.tv_title_version).setTitle(Res.getString(R.string.base_rc_detail_versions))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.kit_fragment_rcdetail_acs, container, false);
    }

    /**
     * The dialog takes this fragment's session and a context built from RCManager.current plus
     * freshly constructed RCFlightOptions and RCSprayOptions.
     */
    private fun showOptionDialog() {
        ACSOptionDialog().apply {
            this.session = this@RCDetailACSFragment.session
            this.acsContext = ACSOptionDialog.AcsOptionContext(RCManager.current, RCFlightOptions(), RCSprayOptions())
        }.show(childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        // Android calls onStart before onResume, so the module list is invalidated before onResume
        // repaints the rows from rc.modules.all.
        rc.modules.invalidate()
    }

    override fun onResume() {
        super.onResume()
        onUIUpdated()
    }

    private fun showHotspotConfigDialog() {
        // The dialog opens pre-filled with the current SSID and password. The listener keeps a
        // reference to this fragment so the result can come back to it.
        WifiSsidPasswordDialog().apply {
            this.ssid = rc.xlink.hotspotSSID
            this.password = rc.xlink.hotspotPassword
            this.ssidEditable = true
            this.listener = HotspotConfigDialogListener(this@RCDetailACSFragment)
        }.show(childFragmentManager)
    }

    @SuppressLint("SetTextI18n")
    override fun onUIUpdated() {
        // The offline overlay follows rc.linkStatus.isOnLine on every pass, unlike the option
        // button, which reads rc.isOnline only once.
        if (rc.linkStatus.isOnLine) {
            requireView().findViewById<ConstraintLayout>(R.id.vg_offline).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.vg_offline).visibility = View.VISIBLE
        }

        requireView().findViewById<TextSaoItem>(R.id.tv_device_type).text = getDeviceTypeString(rc.deviceType)
        requireView().findViewById<TextSaoItem>(R.id.tv_battery).text = getPowerString(rc.status.battery_power)
        requireView().findViewById<TextSaoItem>(R.id.tv_volume).text = getVoiceString(rc.status.voice_level)
        requireView().findViewById<TextSaoItem>(R.id.item_xlink_mode).text = getXLinkModeString(rc.xlink.mode)
        // Module types: 1 main, 2 xlink, 5 gps, 6 key
        rc.modules.all.forEach {
            // Maps each module type to its version row. Any other type yields null, so the
            // safe-call assignments below skip it.
            val tvFW = when (it.type) {
                RCModule.TYPE_MAIN -> {
                    requireView().findViewById<TextSaoItem>(R.id.tv_fw_main)
                }
                RCModule.TYPE_XLINK -> {
                    requireView().findViewById<TextSaoItem>(R.id.tv_fw_xlink)
                }
                RCModule.TYPE_GPS -> {
                    requireView().findViewById<TextSaoItem>(R.id.tv_fw_gps)
                }
                RCModule.TYPE_KEY -> {
                    requireView().findViewById<TextSaoItem>(R.id.tv_fw_key)
                }
                else -> {
                    null
                }
            }
            // The same flag picks the text for every module. For example, a main module with
            // hardwareString "2" shows a fixed prefix followed by "v2" when showHardware is true,
            // and firmwareString otherwise.
            if (showHardware) {
                tvFW?.text = "硬件 v" + it.hardwareString
            } else {
                tvFW?.text = it.firmwareString
            }
        }
        // Until the base class reports the hotspot as loaded, both rows show the loading string
        // instead of the SSID and password.
        if (hotspotLoaded) {
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid).text = rc.xlink.hotspotSSID
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password).text = rc.xlink.hotspotPassword
        } else {
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ssid).text = Res.getString(R.string.xdk_rc_loading)
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_password).text = Res.getString(R.string.xdk_rc_loading)
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_xlink_channel).text = rc.xlink.channel.toString()

        // For example, after ten taps on the volume row dataLevel1 is 10 and the group shows;
        // while debug is true it shows at any count.
        if (dataLevel1 == 10 || debug) {
            requireView().findViewById<GroupSaoItem>(R.id.vg_debug_info).visibility = View.VISIBLE
            // Mesh id and MAC are rendered as uppercase hex text.
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_id).text = HexString.valueOf(rc.xlink.meshId).uppercase(Locale.getDefault())
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_mac).text = HexString.valueOf(rc.xlink.meshMAC).uppercase(Locale.getDefault())
            requireView().findViewById<TextSaoItem>(R.id.tv_xlink_mesh_address).text = MeshAddress(rc.xlink.meshAddress).toString()
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_ap_ip).text = rc.xlink.hotspotIP
            requireView().findViewById<TextSaoItem>(R.id.tv_hotspot_client_ip).text = rc.xlink.hotspotClientIP
        } else {
            requireView().findViewById<GroupSaoItem>(R.id.vg_debug_info).visibility = View.GONE
        }

    }
}
