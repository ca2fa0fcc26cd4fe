/*
 * Shows a bottom sheet for a vector route's spreading settings: a dosage slider, a jet-volume
 * slider and the granule name. The dosage bounds come from the UAV's motor flow limits divided by
 * route speed times spray width. They are converted to local units for the slider, and each
 * committed slider value is converted back to standard units before it is stored in
 * `option.spread.dosage`. Jet volume is a percentage from 21 to 100 and is stored as it stands.
 * Every commit calls the listener with `(0, null)`, and `routeContext` must be assigned before the
 * view is created.
 */
package com.ralranix.agri.operation.component.route.drawer.vector.v2

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.Units
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.dorravia.support.unit.AreaUnits

class VectorRouteSpreadOptionDialog : BaseSheetDialog() {

    lateinit var routeContext: RouteProject
    private var listener: OnValueChangedListener<*>? = null

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_standard_spread
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        isCancelOnSwipedDown = false
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        val uav = routeContext.uav
        val option = routeContext.option as VectorRoute.Option
        // The dosage step is 0.1 when the default area unit is hectares, and 1.0 otherwise.
        val step =
            if (AreaUnits.getDefault().id == AreaUnits.HA.id) 0.1 else 1.0
        this.view!!.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).run {
            this.step = step
            setUnitText(Units.spreadDosage.symbol)
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    // The slider works in local units, while the option holds standard units, so
                    // the value is converted before it is stored.
                    option.spread.dosage = Units.spreadDosage.toStandard(value)
                    listener?.onValueChangeCompleted(0, null)
                }

                override fun onValueChanging(d: Double) {}

                override fun onTextFormat(value: Double): String {
                    // The label converts the local slider value to standard units before passing
                    // it to the unit's own `format`.
                    return Units.spreadDosage.format(Units.spreadDosage.toStandard(value))
                        .toString()
                }

            })
        }
        // This runs after the listener is attached, and it sets max, min and value together from
        // the current speed and width.
        updateDosageSeekBar(uav, option)
        this.view!!.findViewById<SeekBarAdvancedView>(R.id.sb_speed).run {
            max = 100.0
            min = 21.0
            this.step = 1.0
            setUnitText("%")
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    option.spread.jetVolume = value
                    listener?.onValueChangeCompleted(0, null)
                }

                override fun onValueChanging(d: Double) {}

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }

            })
        }
        updateJetVolumeSeekBar(option)
        this.view!!.findViewById<FrameLayout>(R.id.opt_granule).setOnClickListener {
            showSpreadMateriel()
        }
        this.view!!.findViewById<TextView>(R.id.tv_granule).text = option.spread.granuleName
    }

    override fun initListener() {}

    // Dosage bounds derived from the motor flow range at the current speed and spray width
    private fun correctDosageRange(uav: Uav, option: VectorRoute.Option): Pair<Double, Double> {
        val motorFlowMax: Int = uav.spreadData.motorFlowMax
        val motorFlowMin: Int = uav.spreadData.motorFlowMin
        val sprayWidth = option.sprayWidth
        val speed = option.speed
        // For example, motorFlowMax 1200, speed 5 and sprayWidth 4 give 1200 / 60 / 20 = 1.0. If
        // speed or width is 0, the Double division yields Infinity, or NaN when the flow is also
        // 0.
        val max = motorFlowMax / 60.0 / (speed * sprayWidth)
        val min = motorFlowMin / 60.0 / (speed * sprayWidth)
        // The pair is ordered (max, min), and `updateDosageSeekBar` destructures it in that same
        // order.
        return Pair(max, min)
    }

    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<*>) {
        listener = onValueChangedListener
    }

    override fun onStart() {
        super.onStart()
    }

    private fun updateJetVolumeSeekBar(option: VectorRoute.Option) {
        // Jet volume is stored as a percentage with no conversion, so it is assigned to the slider
        // directly.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.spread.jetVolume
    }

    private fun updateDosageSeekBar(uav: Uav, option: VectorRoute.Option) {
        val (dosageMax, dosageMin) = correctDosageRange(uav, option)
        Log.d("dbg", "dosageMax=$dosageMax")
        Log.d("dbg", "dosageMin=$dosageMin")
        Log.d("dbg", "dosageMax(local)=${Units.spreadDosage.toLocal(dosageMax)}")
        Log.d("dbg", "dosageMin(local)=${Units.spreadDosage.toLocal(dosageMin)}")
        // Both bounds and the current dosage are held in standard units, so each is passed through
        // `toLocal` before it reaches the slider.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).max = Units.spreadDosage.toLocal(dosageMax)
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).min = Units.spreadDosage.toLocal(dosageMin)
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).value = Units.spreadDosage.toLocal(option.spread.dosage)
        // Forces a redraw so the new range and value appear at once.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).invalidate()
    }

    private fun showSpreadMateriel() {
    }

}
