/*
 * Lets the user move the selected UAV or its RTK base to the map centre, type a new UAV altitude
 * and save the emulator state, passing each action to EmulatorViewModel. The map is taken from the
 * activity's component registry in onCreate. The uav comes from a bus event received between
 * onResume and onPause. While resumed, a cross overlay marks the map centre that the position
 * buttons use. The listeners that read uav need a UavSelectedEvent to have set it first.
 */
package com.ralranix.agri.operation.app.home.drawer.emulator

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProviders
import com.ralranix.agri.base.widget.TextBlockButton
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseMapZoomFragment
import com.ralranix.agri.operation.base.event.uav.UavSelectedEvent
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.view.IconView
import com.dorravia.support.geo.LatLngAlt
import org.greenrobot.eventbus.Subscribe

class EmulatorFragment : BaseMapZoomFragment() {

    lateinit var map: IMap
    /**
     * Set only by onUavSelectEvent, so listener code that reads it depends on a prior selection
     * event.
     */
    lateinit var uav: Uav

    /**
     * Non-null only between onResume and onPause, while the overlay is on the map.
     */
    private var centerOverlay: ICrossOverlay? = null
    /**
     * Created lazily on first use and scoped to this fragment, so it survives configuration
     * changes.
     */
    private val viewModel: EmulatorViewModel by lazy {
        ViewModelProviders.of(this).get(EmulatorViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_emulator_uc;
    }

    /**
     * Slides up on enter and down on exit, ignoring transit and nextAnim.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_up)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.operation_anim_slide_down)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map is fetched in onCreate so it is available before onResume adds the overlay.
        map = Components.of(requireActivity()).require("map") { "No Map" }
    }

    /**
     * Events are received only while resumed, because registration here is paired with
     * unregistration in onPause.
     */
    override fun onResume() {
        super.onResume()
        Bus.register(this)
        // If the factory returns null, no overlay is added and onPause skips removal.
        centerOverlay = MapFactory.getInstance().createOverlay(map, ICrossOverlay::class.java)
        centerOverlay?.let {
            map.overlayManager.add(it, ICrossOverlay::class.java.simpleName)
        }
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
        centerOverlay?.let {
            // Removes the overlay by the same key it was added under in onResume.
            map.overlayManager.remove(ICrossOverlay::class.java.simpleName)
        }
        centerOverlay = null
    }

    override fun initListener() {

        view!!.findViewById<IconView>(R.id.btn_set_uav).setOnClickListener {
            safeUI {
                // Only latitude and longitude come from the map centre; the UAV's current altitude
                // is kept.
                val center = map.center
                val latLngAlt = LatLngAlt(center.latitude, center.longitude, uav.fcData.altitude)
                viewModel.uploadUavPos(latLngAlt, uav)
            }
        }

        view!!.findViewById<IconView>(R.id.btn_set_rtk).setOnClickListener {
            safeUI {
                val center = map.center
                val latLngAlt = LatLngAlt(center.latitude, center.longitude, uav.fcData.altitude)
                viewModel.uploadRTKPos(latLngAlt, uav)
            }
        }

        view!!.findViewById<IconView>(R.id.btn_uav_reset).setOnClickListener {
            isAdded
        }
        view!!.findViewById<IconView>(R.id.btn_save).setOnClickListener {
            if (!isAdded) return@setOnClickListener
            viewModel.saveEmu(uav)
        }

        // The label is filled only when a UAV was selected before the listeners were set;
        // otherwise it keeps its layout text.
        if (::uav.isInitialized) {
            view!!.findViewById<TextBlockButton>(R.id.tv_altitude).text = FloatFormat.f1(uav.fcData.altitude) + "m"
        }
        view!!.findViewById<TextBlockButton>(R.id.tv_altitude).setOnClickListener {
            val dialog = EditTextDialog()
            dialog.title = "海拔高度"
            dialog.text = FloatFormat.f1(uav.fcData.altitude)
            dialog.setOnApplyListener(object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    // Input that does not parse, such as "abc", is ignored; "12.5" uploads the
                    // UAV's current latitude and longitude with altitude 12.5.
                    text.toFloatOrNull()?.let { flt ->
                        val latLngAlt = LatLngAlt(uav.fcData.latitude, uav.fcData.longitude, flt.toDouble())
                        viewModel.uploadUavPos(latLngAlt, uav)
                        // The label is refreshed from uav.fcData rather than from the typed value.
                        view!!.findViewById<TextBlockButton>(R.id.tv_altitude).text = FloatFormat.f1(uav.fcData.altitude) + "m"
                    }
                }
            })
            dialog.show(fragmentManager)
        }

        view!!.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            close()
        }
    }


    /**
     * Replaces the target of every button, but the altitude label is not refreshed here.
     */
    @Subscribe
    fun onUavSelectEvent(event: UavSelectedEvent) {
        uav = event.uav
    }
}
