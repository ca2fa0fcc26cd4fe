/*
 * Shows a bottom-sheet dialog for the spreading settings of a standard route and writes each
 * change straight into the route's StandardRoute.Option. It has three sliders: dosage, jet volume
 * and spread distance. A switch turns distance mode on or off. Whenever the distance or the spread
 * points change, the allowed dosage range is worked out again from the drone's spreadData. In
 * distance mode, the spread points are computed on a background task by SpreadGrid. When that task
 * finishes, it stores the points and refreshes the dosage range. Dosage and jet-volume changes are
 * passed on through the optional OnValueChangedListener.
 */
package com.ralranix.agri.operation.component.route.drawer.standard.v2

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.Units
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.dorravia.support.unit.AreaUnits

class StandardRouteOptionDialogSpread : BaseSheetDialog() {

    /**
     * Must be assigned before the view is created, because initView reads its uav, option and
     * route straight away. If it is not, Kotlin throws UninitializedPropertyAccessException. Its
     * option must be a StandardRoute.Option, or the cast in initView fails.
     */
    lateinit var routeContext: RouteProject

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Turns off cancelling by swipe-down. It is set before the super call.
        isCancelOnSwipedDown = false
        super.onActivityCreated(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_standard_spread
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        val uav = routeContext.uav
        val option = (routeContext.option as StandardRoute.Option)

        // The distance row is shown only when module 25 is present with hardware version 2.2.0 and
        // a route exists. In every other case, the row's visibility is left as the layout defines
        // it.
        val moduleInfo = uav.moduleManager.find(25)
        if (moduleInfo != null && moduleInfo.hardwareVersion == Version.toLong("2.2.0")) {
            if (routeContext.route != null) {
                val llDistance = requireView().findViewById<LinearLayout>(R.id.ll_distance)
                llDistance.visibility = View.VISIBLE
                val numberOfGroove = uav.spreadData.rollerNumber
                // A roller number of zero means distance dosing cannot be computed. The distance
                // is reset to 0 here, before the switch is set from it further down, so the switch
                // starts unchecked and is disabled.
                if (numberOfGroove == 0) {
                    option.spread.distance = 0.0
                    val swDistance = requireView().findViewById<SwitchCompat>(R.id.sw_distance)
                    swDistance.isEnabled = false
                    KitUtil.showErrorToast(getString(R.string.operation_route_spread_no_calibration))

                }
            }
        }
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        // The dosage slider moves in steps of 0.1 when the default area unit is hectares, and in
        // whole steps for any other area unit.
        val step = if (AreaUnits.getDefault().id == AreaUnits.HA.id) {
            0.1
        } else {
            1.0
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).step = step

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).setUnitText(
            Units.spreadDosage.symbol
        )
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).setListener(
            object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    // The slider works in local units, while the option stores the standard value,
                    // so each change is converted back before it is saved.
                    option.spread.dosage = Units.spreadDosage.toStandard(value)
                    listener?.onValueChangeCompleted(0, null)
                }

                override fun onValueChanging(value: Double) {

                }

                override fun onTextFormat(value: Double): String {
                    // The label formats the value that will actually be stored, so the slider's
                    // number is first converted to standard units and then formatted.
                    return Units.spreadDosage.format(Units.spreadDosage.toStandard(value))
                        .toString()
                }
            }
        )
        updateDosageSeekBar(uav, option)

        // The jet volume is a percentage from 21 to 100 in whole steps. It is stored as the raw
        // slider value, with no unit conversion.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max = 100.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = 21.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 1.0

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setUnitText("%")
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setListener(
            object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    option.spread.jetVolume = value
                    listener?.onValueChangeCompleted(0, null)
                }

                override fun onValueChanging(value: Double) {}

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }

            })
        updateJetVolumeSeekBar(option)


        // Turning the switch on takes the current distance slider value and recomputes the spread
        // points, which in turn refreshes the dosage range. Turning it off sets the distance to 0,
        // so updateDosageSeekBar falls back to the flow-based range.
        requireView().findViewById<SwitchCompat>(R.id.sw_distance).setOnCheckedChangeListener {
                buttonView, isChecked ->
            if (isChecked) {
                val optDistance = requireView().findViewById<ConstraintLayout>(R.id.opt_distance)
                optDistance.visibility = View.VISIBLE
                val span = requireView().findViewById<SeekBarAdvancedView>(R.id.sb_distance).value
                option.spread.distance = span
                correctControlPoint(span, option)
            } else {
                option.spread.distance = 0.0
                requireView().findViewById<ConstraintLayout>(R.id.opt_distance).visibility = View.INVISIBLE
                updateDosageSeekBar(uav, option)
            }
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_distance).max = 5.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_distance).min = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_distance).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_distance).setUnitText("m")
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_distance).setListener(
            object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    option.spread.distance = value
                    correctControlPoint(value, option)
                }

                override fun onValueChanging(value: Double) {}

                override fun onTextFormat(value: Double): String {
                    return value.toInt().toString()
                }

            }
        )
        // The slider value is set before the switch. If the saved distance is positive, checking
        // the switch fires the listener above, which reads this slider value and recomputes the
        // spread points.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_distance).value = option.spread.distance
        requireView().findViewById<SwitchCompat>(R.id.sw_distance).isChecked = option.spread.distance > 0

        requireView().findViewById<FrameLayout>(R.id.opt_granule).setOnClickListener {
            showSpreadMateriel()
        }
        requireView().findViewById<TextView>(R.id.tv_granule).text = option.spread.granuleName
    }

    private fun showSpreadMateriel() {
    }

    private fun correctControlPoint(span: Double, option: StandardRoute.Option) {
        // Without a route there is nothing to grid, so the stored points and the dosage range are
        // left as they are.
        if (routeContext.route == null) return
        Task.singleTask {
            SpreadGrid.compute(routeContext.getLand(), routeContext.route!!, span)
        }.success {
            option.spread.contortPoints = it
            // The task finishes asynchronously, and by then the dialog's view may be gone.
            // requireView inside updateDosageSeekBar would throw in that case, so the points are
            // still saved but the slider is not touched.
            if (view == null) return@success
            updateDosageSeekBar(routeContext.uav, option)
        }.start()
    }

    private var listener: OnValueChangedListener<*>? = null


    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<*>) {
        this.listener = onValueChangedListener
    }

    override fun onStart() {
        super.onStart()
    }

    private fun updateJetVolumeSeekBar(option: StandardRoute.Option) {
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.spread.jetVolume
    }

    /**
     * The range is worked out in standard dosage units and converted to local units only when it
     * is applied. In distance mode with no route or a zero roller number, both bounds stay 0.
     */
    private fun updateDosageSeekBar(uav: Uav, option: StandardRoute.Option) {
        var max = 0.0
        var min = 0.0

        Log.d("CYC", "flowMax=" + option.spread.distance)

        if (option.spread.distance == 0.0) {
            val flowMax = uav.spreadData.motorFlowMax
            val flowMin = uav.spreadData.motorFlowMin
            Log.d("CYC", "flowMax=" + flowMax)
            Log.d("CYC", "flowMin=" + flowMin)

            val sprayWidth = option.sprayWidth   // 喷洒宽度
            val speed = option.speed    // 作业速度
            // The maximum flow is divided by 60 and then by the area covered per unit time (spray
            // width times speed). For example, a flowMax of 120, a width of 5 and a speed of 4
            // give 2 / 20 = 0.1.
            max = (flowMax.toDouble() / 60).toDouble() / (sprayWidth * speed)
            min = (flowMin.toDouble() / 60).toDouble() / (sprayWidth * speed)
        } else {
            if (routeContext.route != null && uav.spreadData.rollerNumber != 0) {
                // 根据撒料点数量计算亩用量

                val route = routeContext.route
                val size = option.spread.contortPoints.size
                val grooveDosage = uav.spreadData.grooveDosage
                val rollerNumber = uav.spreadData.rollerNumber

                val speed = option.speed

                // temp1 spreads the groove dosage over every point and divides by the roller
                // count. temp2 scales it by 2/speed. The larger of the two becomes the maximum
                // flow and the smaller the minimum. For example, a grooveDosage of 10, 40 points,
                // 4 rollers and a speed of 5 give temp1 = 100 and temp2 = 160, so the range is 100
                // to 160.
                val temp1 = (grooveDosage * size / rollerNumber).toDouble()
                val temp2 = (grooveDosage * size * (2/speed)).toDouble()

                val flowMax = Math.max(temp1 * 1, temp2)
                val flowMin = Math.min(temp1 * 1, temp2)

                // The route's area_size summary value, which defaults to 0.0, is converted to the
                // default area unit. The flows are then divided by that area over the unit's
                // scaleFactor.
                val area = AreaUnits.getDefault().convertFromStandard(
                    route!!.summary.getDouble("area_size", 0.0)
                )

                max = flowMax / (area / AreaUnits.getDefault().scaleFactor)
                min = flowMin / (area / AreaUnits.getDefault().scaleFactor)
                Log.d("CYC", "点数=" + size)
                Log.d("CYC", "槽用量=" + grooveDosage)
                Log.d("CYC", "槽数=" + rollerNumber)
                Log.d("CYC", "速度=" + speed)
                Log.d("CYC", "temp1=" + temp1)
                Log.d("CYC", "temp2=" + temp2)
                Log.d("CYC", "亩数=" + area)
                Log.d("CYC", "最大亩用量=" + Units.spreadDosage.toLocal(max))
                Log.d("CYC", "最小亩用量=" + Units.spreadDosage.toLocal(min))

            }
        }



        // The new max and min are applied before the value, so the stored dosage is placed within
        // the updated range.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).max =
            Units.spreadDosage.toLocal(max)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).min =
            Units.spreadDosage.toLocal(min)

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).value =
            Units.spreadDosage.toLocal(option.spread.dosage)
    }

}
