/*
 * Shows a panel over the map for starting and stopping the flight-controller emulator on one UAV.
 * It takes the map from the activity's Components in onCreate, adds a cross overlay while the
 * fragment is resumed, and restores a remembered altitude when the view is built. Altitude edits
 * go through a bottom-sheet dialog that updates the field, the stored setting and the label
 * together. The start button passes the current map centre, that altitude and uav to
 * FcEmulatorViewModel, so uav must be assigned before start or stop is tapped.
 */
package com.ralranix.agri.operation.app.home.drawer.emulator

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseMapZoomFragment
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.view.IconView
import com.ralranix.agri.operation.view.dialog.bottomsheet.CommonBottomSheetDialog

class FcEmulatorFragment : BaseMapZoomFragment() {

    /**
     * The view model is created on first use, which happens when start or stop is tapped.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(FcEmulatorViewModel::class.java) }
    private lateinit var map: IMap
    private var centerOverlay: ICrossOverlay? = null
    lateinit var uav: Uav
    var altitude = 183.8

    override fun getLayoutId(): Int {
        return R.layout.main_emulator_fc
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes creation fail if the activity has no component registered as "map".
        // onResume, onPause and the click listeners all read map, so it must be set here.
        map = Components.of(requireActivity()).get("map")!!
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter)
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_up)
        else
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_down)
    }

    override fun onResume() {
        super.onResume()
        // A new overlay is created on every resume and registered under the class's simple name,
        // which is the same key onPause removes.
        centerOverlay = MapFactory.getInstance().createOverlay(map, ICrossOverlay::class.java)
        centerOverlay?.let {
            map.getOverlayManager().add(it, ICrossOverlay::class.java.simpleName)
        }
    }

    override fun onPause() {
        super.onPause()
        // The overlay is removed under the same class-simple-name key used in onResume. Clearing
        // the field afterwards keeps a second pause from removing it again.
        if (centerOverlay != null) map.getOverlayManager().remove(ICrossOverlay::class.java.simpleName)
        centerOverlay = null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The stored value replaces the 183.8 initial value. If nothing is stored, it becomes
        // 50.0.
        altitude = SettingHelper.getInstance().getFloat("FC_EMU_ALTITUDE", 50f).toDouble()
        requireView().findViewById<TextView>(R.id.tv_uav_altitude).text = FloatFormat.f1(altitude) + "m"
    }

    override fun initListener() {
        requireView().findViewById<FrameLayout>(R.id.btn_uav_altitude).setOnClickListener {
            // The dialog limits altitude to the range 0 to 2000 in steps of 0.1, starting from the
            // current value.
            CommonBottomSheetDialog().apply {
                max = 2000.0
                min = 0.0
                value = altitude
                setStep(0.1)
                setListener(object : CommonBottomSheetDialog.OnValueChangedListener {
                    override fun onValueChanged(value: Double) {
                        altitude = value
                        // The value is saved as a Float, so the value read back in initView can
                        // differ slightly from the Double chosen here.
                        SettingHelper.getInstance().put("FC_EMU_ALTITUDE", value.toFloat())
                        this@FcEmulatorFragment.requireView().findViewById<FrameLayout>(R.id.btn_uav_altitude)
                                .findViewById<TextView>(R.id.tv_uav_altitude).text =
                                FloatFormat.f1(altitude) + "m"
                    }
                })
            }.show(childFragmentManager, "dialog")
        }
        requireView().findViewById<IconView>(R.id.btn_fc_emu_start).setOnClickListener {
            // The map centre is read at the moment of the tap, so the emulator starts wherever the
            // map is centred then.
            viewModel.openFcEmu(map.getCenter(),
                    altitude, uav)
        }
        requireView().findViewById<IconView>(R.id.btn_fc_emu_stop).setOnClickListener {
            viewModel.stopFcEmu(uav)
        }

        requireView().findViewById<ImageButton>(R.id.btn_close)
                .setOnClickListener {
                    close()
                }

    }

}
