/*
 * A bottom-sheet dialog that edits the spray settings of the StandardRoute.Option held by project:
 * dosage, atomization level, spray strategy, open-all and single-side switches. initView sets up
 * the two seek bars and the starting switch states, and initListener attaches the remaining
 * handlers. Both read project, so it must be assigned before the dialog's view is created. Each
 * edit writes straight into the option, then calls the optional listener's
 * onValueChangeCompleted(0, null). A dosage change rebuilds the atom list that the atomization
 * seek bar indexes into, and an open-all toggle recomputes the dosage maximum.
 */
package com.ralranix.agri.operation.component.route.drawer.standard.v2

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.Units
import com.ralranix.agri.operation.component.route.route.RouteOptionCorrector
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.dorravia.support.unit.AreaUnits

/**
 * Covers lambda parameters that are never read, such as buttonView in the single-side handler.
 */
@Suppress("UNUSED_PARAMETER")
class StandardRouteOptionDialogSpray : BaseSheetDialog() {

    /**
     * Both init methods cast project.option to StandardRoute.Option, so any other option type
     * throws ClassCastException.
     */
    lateinit var project: RouteProject
    /**
     * Only TYPE_SINGLE changes row visibility. Any other value leaves the layout's own visibility.
     */
    var type = TYPE_ALL
    /**
     * Only one listener is held. While it is null, edits still change the option but nobody is
     * notified.
     */
    private var listener: OnValueChangedListener<*>? = null;

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_standard_spray
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val uav = project.uav
        val option = project.option as StandardRoute.Option
        val range = project.dosageRange

        uav.sprayData.let {
            it.profile.run {
                // The dosage bounds come in local units, while option.sprayDosage is kept in
                // standard units. The seek bar therefore works in local units and converts on
                // every change.
                val maxDosage = range.localMaxDosage
                val minDosage = range.localMinDosage
                println("max=$maxDosage, min=$minDosage")
                view.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).let { _sb ->
                    _sb.max = maxDosage
                    _sb.min = minDosage
                    _sb.step = 10.0
                    _sb.setUnitText(Units.sprayDosage.symbol())
                    _sb.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                        override fun onValueChanged(value: Double) {
                            option.sprayDosage = Units.sprayDosage.toStandard(value)
                            listener?.onValueChangeCompleted(0, null)
                            // The nozzle count is 4 with open-all on and 2 otherwise. It goes with
                            // the new dosage, spray width and speed into getMaxAtomLevel, and
                            // updateAtomList rebuilds the atom choices from the result.
                            val maxLevel = getMaxAtomLevel(
                                option.sprayDosage,
                                if (option.sprayOpenAll) 4 else 2,
                                option.sprayWidth,
                                option.speed
                            )
                            updateAtomList(maxLevel)
                            // The index range is reset after updateAtomList so it follows the
                            // rebuilt list. For example, 5 entries give positions 0..4.
                            view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).max =
                                (atomInfoCount - 1).toDouble()
                            Log.d(
                                "DEBUG",
                                "value: $value, sprayDosage: ${option.sprayDosage}, maxLevel: $maxLevel"
                            )
                        }

                        override fun onTextFormat(value: Double): String {
                            return FloatFormat.f0(value)
                        }

                        override fun onValueChanging(value: Double) {}
                    })
                    //初始化
                    _sb.value = Units.sprayDosage.toLocal(option.sprayDosage)
                }

                // Positions on this bar are indexes into the profile's atom list, not atomization
                // levels. They are mapped through getAtomInfo and indexOfAtomLevel.
                view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).let { _sb ->
                    _sb.max = (atomInfoCount - 1).toDouble()
                    _sb.min = 0.0
                    _sb.step = 1.0
                    _sb.setUnitText("um")
                    _sb.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                        override fun onValueChanged(value: Double) {
                            val selectedAtom = getAtomInfo(value.toInt())
                            // A valid entry stores its level and its diameter plus "um", so a
                            // diameter of 120 becomes "120um". A missing entry resets the level to
                            // 0 and the size to "none".
                            if (selectedAtom != null) {
                                option.sprayAtomLevel = selectedAtom.level
                                option.spray.atomSize = selectedAtom.diameter.toString() + "um"
                            } else {
                                option.sprayAtomLevel = 0
                                option.spray.atomSize = "none"
                            }
                            listener?.onValueChangeCompleted(0, null)
                        }

                        override fun onTextFormat(value: Double): String {
                            // When getAtomInfo returns null, the label reads "null", because
                            // toString on a null value gives that text.
                            return (getAtomInfo(value.toInt())?.diameter).toString()
                        }

                        override fun onValueChanging(value: Double) {}
                    })

                    // Translates the stored level back into its list position for the starting
                    // thumb.
                    _sb.value = indexOfAtomLevel(option.sprayAtomLevel).toDouble()
                }

                // Shows sprayStrategy == 1 as checked. The change handler for this switch is set
                // in initListener.
                view.findViewById<SwitchCompat>(R.id.sw_mode_shift).let { _sb ->
                    _sb.isChecked = (option.sprayStrategy == 1)
                }

                // open-all can only be changed at low speed or in debug mode
                val mayModifyOpenAll = AppConfig.DEBUG.FOR_NYT ||
                        option.speed <= AppProfileConst.ROUTE_OPTION.MAX_SPEED_OF_SPRAY_ALL_OPEN
                // The open-all switch is disabled above the speed limit unless the debug flag is
                // set.
                view.findViewById<SwitchCompat>(R.id.sw_open_all).let { _sb ->
                    _sb.isEnabled = mayModifyOpenAll
                }

                // Above the limit, the switch shows as unchecked even if option.sprayOpenAll is
                // true. The option itself is not changed here.
                view.findViewById<SwitchCompat>(R.id.sw_open_all).let { _sb ->
                    _sb.isChecked = mayModifyOpenAll && option.sprayOpenAll
                }

                view.findViewById<SwitchCompat>(R.id.sw_open_single).let {
                    it.isChecked = (option.round.sprayStrategy == 1)
                }

                // Writes to option.round.sprayStrategy, which is separate from
                // option.sprayStrategy used by the mode-shift switch.
                view.findViewById<SwitchCompat>(R.id.sw_open_single).setOnCheckedChangeListener { buttonView, isChecked ->
                    option.round.sprayStrategy = if (isChecked) 1 else 0
                    listener?.onValueChangeCompleted(0, null)
                }
            }
        }

        // A single-row dialog keeps only dosage and atomization and hides the open-all,
        // spray-shift and single-side rows.
        if (type == TYPE_SINGLE) {
            view.findViewById<ConstraintLayout>(R.id.opt_dosage).visibility = View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.opt_atomization).visibility = View.VISIBLE
            view.findViewById<FrameLayout>(R.id.opt_open_all).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.opt_spray_shift).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.opt_single_side).visibility = View.GONE
        }
    }


    override fun initListener() {
        val uav = project.uav
        val option = project.option as StandardRoute.Option
        val range = project.dosageRange

        uav.sprayData.let {
            it.profile.run {
                // view!! throws if this runs before the fragment view exists or after it is
                // destroyed.
                view!!.findViewById<ImageButton>(R.id.btn_close).let {
                    it.setOnClickListener {
                        dismiss()
                    }

                }

                view!!.findViewById<SwitchCompat>(R.id.sw_mode_shift).let { _sb ->
                    _sb.setOnCheckedChangeListener { _, isChecked ->
                        option.sprayStrategy = if (isChecked) 1 else 0
                        listener?.onValueChangeCompleted(0, null)
                    }
                }
                view!!.findViewById<SwitchCompat>(R.id.sw_open_all).let { _sb ->
                    _sb.setOnCheckedChangeListener { _, isChecked ->
                        option.sprayOpenAll = isChecked

                        // The profile (this@run) and the updated option are passed to
                        // correctDosage before the dosage range is rebuilt. The maximum is then
                        // recomputed with 4 or 2 nozzles, the width and the speed.
                        RouteOptionCorrector.correctDosage(this@run, option)

                        range.maxDosage = getMaxDosagePerArea(
                            if (option.sprayOpenAll) 4 else 2,
                            option.sprayWidth,
                            option.speed
                        )

                        // Standard values are divided by the default area unit's scaleFactor for
                        // display. For example, a max of 300 with a factor of 10 becomes 30.
                        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).let { dosage ->
                            dosage.max = range.maxDosage / AreaUnits.getDefault().scaleFactor
                        }

                        // The value is set after the new maximum so that it is placed against the
                        // updated bound.
                        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).let { dosage ->
                            dosage.value = option.sprayDosage / AreaUnits.getDefault().scaleFactor
                        }

                        listener?.onValueChangeCompleted(0, null)
                    }
                }

                //show toast to tell disable logic
                if (!(AppConfig.DEBUG.FOR_NYT ||
                            option.speed <= AppProfileConst.ROUTE_OPTION.MAX_SPEED_OF_SPRAY_ALL_OPEN)) {
                    // The switch is disabled here, so the tap lands on its parent, which shows a
                    // tip toast instead. The cast throws if that parent is not a ViewGroup.
                    view!!.findViewById<SwitchCompat>(R.id.sw_open_all).also {
                        (it.parent as ViewGroup).setOnClickListener {
                            KitUtil.showToast(R.string.route_option_open_all_tips)
                        }
                    }
                }
            }
        }
    }


    /**
     * Replaces any earlier listener.
     */
    fun setOnValueChangedListener(listener: OnValueChangedListener<*>) {
        this.listener = listener
    }

    companion object {
        /**
         * Default type: every row keeps the layout's own visibility.
         */
        const val TYPE_ALL = 0
        const val TYPE_SINGLE = 1
    }


}
