/*
 * A dialog that edits a tap-and-go route option in place: speed, height and whether radar terrain
 * following is on. Callers must set uav and option before the view is created, because
 * onViewCreated reads both to set slider limits and starting values. Every change goes straight
 * into option, and only speed is also saved to the profile. The dismiss listener is told when the
 * dialog closes.
 */
package com.ralranix.agri.operation.component.uav.mission.tapandgo

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.listener.OnDialogDismissListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

class TapAndGoConfigDialog : BaseDialogFragment() {
    private var listener: OnDialogDismissListener? = null
    lateinit var uav: Uav
    /**
     * Edited in place; the dialog neither copies nor restores it.
     */
    lateinit var option: StandardRoute.Option

    fun setOnDialogDismissListener(listener: OnDialogDismissListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout and title are handed to the base class before its onCreateView builds the
        // frame, and the result is asserted non-null.
        setContentView(inflater, R.layout.operation_dialog_tap_and_go_config)
        setTitle(R.string.tapandgo_title)
        return super.onCreateView(inflater, container, savedInstanceState)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Speed
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
            .max = UavParams.getMaxSpeed(UavParams.isAutoObstacleAvoidEnabled(uav))
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = UavParams.getMinSpeed()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
            .setUnitText(SpeedUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setListener(object :
            SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(value: Double) {
                // Dragging updates option live, and only the released value is persisted.
                option.speed = value
            }

            override fun onValueChanged(value: Double) {
                option.speed = value
                // Saved as whole tenths and rounded, so 4.3 gives 43.
                ProfileUtil.putInt("TAP_AND_GO", "0", "SPEED", Math.round(value * 10).toInt())
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.speed

        //Height
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .max = UavParams.getMaxHeight(uav, option.terrain.mode)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).min = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setListener(object :
            SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(value: Double) {
                // The slider shows height in the user's length unit, and dividing by the factor
                // for 1.0 converts back. For example, if 1.0 standard shows as 2.0, a slider value
                // of 10.0 stores 5.0.
                option.height = value / KitUtil.lengthUnit().convertFromStandard(1.0)
            }

            override fun onValueChanged(value: Double) {
                option.height = value / KitUtil.lengthUnit().convertFromStandard(1.0)
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        // The starting value is converted the other way, from the stored standard unit into the
        // display unit.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .value = KitUtil.lengthUnit().convertFromStandard(option.height)

        //Terrain
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain)
            .setChecked(option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR)
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain)
            .setOnCheckedChangeListener { _, isChecked ->
                option.terrain.mode = if (isChecked) RouteOption.TERRAIN_MODE_RADAR else RouteOption.TERRAIN_MODE_NONE
                // The height limit is recalculated because UavParams takes the new terrain mode
                // into account.
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                    .max =
                        UavParams.getMaxHeight(
                            uav,
                            option.terrain.mode
                        )
            }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Notifies the caller after the base class has handled the dismissal.
        listener?.onDismiss()
    }
}
