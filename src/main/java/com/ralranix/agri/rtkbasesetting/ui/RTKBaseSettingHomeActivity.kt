/*
 * initView points RTK.endpoint at the station's address, publishes this screen's kit through
 * KitSingle, builds the osmdroid map with a station overlay named by the serial number, and adds
 * the battery fragment. Each apply button first marks the state line as applying, then hands
 * success and failure to applied and applyFailed. While the screen is resumed UIUpdater runs, and
 * its events refresh the status rows and move the station icon from RTK.data.
 */
package com.ralranix.agri.rtkbasesetting.ui

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.common.config.NavConst
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.BaseSourceHighApplyLogic
import com.ralranix.agri.rtkbasesetting.logic.KitSingle
import com.ralranix.agri.rtkbasesetting.logic.LowApplyLogic
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.rtkbasesetting.map.osmdroid.BaseStationOverlay
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.dialog.BaseSourceManualDialog
import com.ralranix.agri.rtkbasesetting.ui.dialog.XRTKBatteryInfoFragment
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import com.ralranix.agri.rtkbasesetting.widget.StatusItemView
import com.ralranix.agri.base.BaseActivity
import com.xa.kit.widget.xrtk.util.ResUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The RTK base-station home (/rtkbasesetting/home), opened from the device sheet with the
 * station's type, serial number and address: shows what the station reports and its position on
 * the map, applies a low (self-surveyed), high (its stored position) or hand-entered base
 * source, and holds the battery page.
 */
class RTKBaseSettingHomeActivity : BaseActivity() {
    lateinit var map: IMap
    lateinit var stationOverlay: BaseStationOverlay
    val updater = UIUpdater()
    val lowApplyLogic = LowApplyLogic()
    val highApplyLogic = BaseSourceHighApplyLogic()

    override fun getLayoutId(): Int = R.layout.rtkbasesetting_activity_home

    override fun initView(savedInstanceState: Bundle?) {
        // The serial number also names the station overlay and is read back from its status row by
        // the high apply.
        val sn = intent.getStringExtra(NavConst.PARAM_RTKBASESETTING_DEVICE_SN) ?: ""
        val address = intent.getByteArrayExtra(NavConst.PARAM_RTKBASESETTING_DEVICE_ADDRESS)
        // Only a 4-byte address replaces the endpoint; otherwise RTK keeps whatever endpoint it
        // already held.
        if (address != null && address.size == 4) RTK.endpoint = UsbEndPoint(address)
        // Shared so the apply logics can reach this screen's kit; onDestroy clears it only if it
        // is still this one.
        KitSingle.mainKit = kit
        findViewById<StatusItemView>(R.id.rtkbasesetting_status_sn).value = sn

        map = OsmMapImpl(this)
        findViewById<FrameLayout>(R.id.rtkbasesetting_map).addView(map.view)
        stationOverlay = BaseStationOverlay(map).apply { data = IBaseStationOverlay.Data(sn) }
        map.overlayManager.add(stationOverlay)

        // After recreation the fragment manager restores the battery fragment itself, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.rtkbasesetting_battery, XRTKBatteryInfoFragment())
                .commitNow()
        }
    }

    override fun initListener(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.rtkbasesetting_btn_low).setOnClickListener {
            applying()
            lowApplyLogic.lowApply(::applyFailed, ::applied)
        }
        findViewById<Button>(R.id.rtkbasesetting_btn_high).setOnClickListener {
            applying()
            // The high apply sends the position from the last RTK config stored in RTK.data, not
            // the status position shown on screen.
            val config = RTK.data.rtkConfig
            highApplyLogic.apply(false, findViewById<StatusItemView>(R.id.rtkbasesetting_status_sn).value ?: "",
                config.latitude, config.longitude, ::applyFailed, ::applied)
        }
        findViewById<Button>(R.id.rtkbasesetting_btn_manual).setOnClickListener {
            val dialog = BaseSourceManualDialog()
            // Runs once the dialog accepts its input, with the dialog's own logic and the
            // coordinates it collected.
            dialog.sucessAction = {
                applying()
                dialog.logic.apply(dialog.config, ::applyFailed, ::applied)
            }
            dialog.show(supportFragmentManager, "manual")
        }
    }

    private fun applying() {
        findViewById<TextView>(R.id.rtkbasesetting_apply_state).setText(R.string.rtkbasesetting_applying)
    }

    private fun applied() {
        findViewById<TextView>(R.id.rtkbasesetting_apply_state).setText(R.string.rtkbasesetting_apply_ok)
    }

    private fun applyFailed(t: Throwable) {
        findViewById<TextView>(R.id.rtkbasesetting_apply_state).text =
            getString(R.string.rtkbasesetting_apply_fail, t.message ?: t.javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so no update events are handled while the screen is hidden.
        EventBus.getDefault().register(this)
        updater.start()
    }

    override fun onPause() {
        super.onPause()
        updater.stop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Another instance of this screen may already hold the slot, so only this kit is cleared.
        if (KitSingle.mainKit === kit) KitSingle.mainKit = null
        // map is lateinit; the check avoids an exception if initView never ran.
        if (::map.isInitialized) map.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdater.Event) {
        val data = RTK.data
        findViewById<StatusItemView>(R.id.rtkbasesetting_status_online).value =
            getString(if (data.online) R.string.rtkbasesetting_is_online else R.string.rtkbasesetting_is_offline)
        findViewById<StatusItemView>(R.id.rtkbasesetting_status_fix).value = ResUtil.fixModeToString(data.status.fixMode, 0)
        findViewById<StatusItemView>(R.id.rtkbasesetting_status_position).value =
            FloatFormat.f7(data.status.latitude) + ", " + FloatFormat.f7(data.status.longitude)
        // The overlay's position is replaced in place, and the invalidate that follows redraws the
        // map so the icon moves.
        stationOverlay.data.position = LatLng(data.status.latitude, data.status.longitude)
        map.invalidate()
    }
}
