/*
 * Shows a panel that edits the field-transfer settings of a RouteOption: speed, height and terrain
 * following. Each control writes straight into option.fieldTransfer and then calls the optional
 * listener with code 0 and a null payload. option and uav must be set before initView runs,
 * because it reads them to size the sliders and fill in their values. The terrain mode from
 * checkTerrain sets the height limits, so switching terrain following rebuilds the height slider's
 * range and clamps the stored height.
 */
package com.ralranix.agri.operation.component.route.drawer

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import com.xa.kit.widget.item.SwitchSaoItem
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import kotlin.math.max
import kotlin.math.min

class CombineRouteOptionDialog : BaseFragment() {
    /**
     * Must be assigned before the view is created, since initView reads its limits and current
     * values.
     */
    lateinit var option: RouteOption
    /**
     * Read only to get the maximum height limit.
     */
    lateinit var uav: Uav
    /**
     * Called after every finished change from any of the three controls, always as
     * onValueChangeCompleted(0, null).
     */
    var listener: OnValueChangedListener<*>? = null
    companion object {
        var isShow: Boolean = false
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_combine
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The upper speed limit depends on this option, while the lower limit does not.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max = UavParams.getMaxSpeed(option)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = UavParams.getMinSpeed()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setUnitText(SpeedUnits.getDefault().symbol)
        // Only onValueChanged writes to the option, and onValueChanging is empty, so values passed
        // while dragging are not stored.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setListener(object: SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                option.fieldTransfer.speed = value
                listener?.onValueChangeCompleted(0, null)
            }

            override fun onValueChanging(value: Double) {
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        // The value is applied after the range and step are in place.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.fieldTransfer.speed

        // Both height limits depend on the terrain mode from checkTerrain, so modes 0, 1 and 2 can
        // give different ranges.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max = UavParams.getMaxHeight(uav, checkTerrain())
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).min = UavParams.getMinHeight(checkTerrain())
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setListener(object: SeekBarAdvancedView.OnSeekBarAdvancedListener{
            override fun onValueChanged(value: Double) {
                option.fieldTransfer.height = value
                listener?.onValueChangeCompleted(0, null)
            }

            override fun onValueChanging(value: Double) {
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value = option.fieldTransfer.height

        requireView().findViewById<SwitchSaoItem>(R.id.item_terrain).setChecked(option.fieldTransfer.terrainEnabled)
        requireView().findViewById<SwitchSaoItem>(R.id.item_terrain).setActionClickable(true)
        // The flag is written first because checkTerrain reads it; the slider range is then
        // rebuilt, and after that the stored height is clamped to the new limits.
        requireView().findViewById<SwitchSaoItem>(R.id.item_terrain).setSwitchChangedAction {
            option.fieldTransfer.terrainEnabled = it.checked
            updateHeightSeekBar()
            correctHeight()
            listener?.onValueChangeCompleted(0, null)
        }
    }

    // Clamps the stored height into the range allowed by the current terrain mode.
    private fun correctHeight() {
        // For example, with limits 1 and 30 a stored height of 40 becomes max(min(40, 30), 1) =
        // 30, and a height of 0 becomes 1.
        val maxHeight = UavParams.getMaxHeight(uav, checkTerrain())
        val minHeight = UavParams.getMinHeight(checkTerrain())
        val height = option.fieldTransfer.height
        option.fieldTransfer.height = max(min(height, maxHeight), minHeight)
    }

    /**
     * Resizes the height slider for the current terrain mode and loads the stored height into it.
     */
    private fun updateHeightSeekBar() {
        val terrain = checkTerrain()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max = UavParams.getMaxHeight(uav, terrain)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).min = UavParams.getMinHeight(terrain)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value = option.fieldTransfer.height
    }

    // 0: terrain following off, 1: on, 2: on with terrain mode 2.
    private fun checkTerrain(): Int {
        return if (option.fieldTransfer.terrainEnabled) {
            // When terrain following is on, any mode other than TERRAIN_MODE_DSM gives 1.
            if (option.terrain.mode.toInt() == RouteOption.TERRAIN_MODE_DSM) 2 else 1
        } else {
            0
        }
    }

    override fun initListener() {
        // Only the panel's own close button is wired here; the value controls are set up in
        // initView.
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener { close() }
    }

    /**
     * Replaces any earlier listener, the same as assigning the listener field.
     */
    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<*>) {
        listener = onValueChangedListener
    }

}
