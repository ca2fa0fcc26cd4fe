/*
 * Bottom sheet for a vector route's spray settings: dosage per area, atomization level, and the
 * open-all switch. It reads the option, the dosage range and the UAV spray profile from
 * routeContext, which must be set before the view is built. The dosage slider shows local units
 * and stores standard units in option. A dosage change recomputes the highest allowed atomization
 * level and shrinks the atomization slider to match. Toggling open-all corrects the dosage and
 * recomputes the maximum dosage. Every committed change reports onValueChangeCompleted(0, null) to
 * the registered listener, if there is one.
 */
package com.ralranix.agri.operation.component.route.drawer.vector.v2

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.Units
import com.ralranix.agri.operation.component.route.route.RouteOptionCorrector
import com.ralranix.agri.operation.view.SeekBarAdvancedView

class VectorRouteSprayOptionDialog : BaseSheetDialog() {


    companion object {
        const val TYPE_ALL = 0
        const val TYPE_SIMPLE = 1
    }


    /**
     * Must be set before initView. Only TYPE_SIMPLE changes the layout, and it does so by hiding
     * the open-all row.
     */
    var type: Int = TYPE_ALL // 0: all 设置全部参数, 1: 仅显示 亩喷量《雾化 简惠模式

    lateinit var routeContext: RouteProject

    private var mOption: VectorRoute.Option? = null
    private var mUav: Uav? = null
    private var mOnValueChangedListener: OnValueChangedListener<*>? = null


    override fun getLayoutId() = R.layout.operation_fragment_route_option_vector_spray

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Turns off dismissal by swiping down; btn_close calls dismiss instead.
        isCancelOnSwipedDown = false
        super.onActivityCreated(savedInstanceState)

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {


        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dismiss() }

        val option = getRoutePlanContext().option as VectorRoute.Option
        val range = getRoutePlanContext().dosageRange
        val atomInfoList = getRoutePlanContext().uav.sprayData.profile


        val sbDosage = view.findViewById<SeekBarAdvancedView>(R.id.sb_dosage)
        // The bounds come from the range's local values, so they are already in display units. The
        // step is 10 in those units.
        sbDosage.max = range.localMaxDosage
        sbDosage.min = range.localMinDosage
        sbDosage.step = 10.0
        sbDosage.setUnitText(Units.sprayDosage.symbol())
        sbDosage.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(value: Double) {
            }

            override fun onValueChanged(value: Double) {
                // The slider value is converted back to standard units before it is stored.
                option.sprayDosage = Units.sprayDosage.toStandard(value)


                mOnValueChangedListener?.onValueChangeCompleted(0, null)

                // Passes 4 when sprayOpenAll is on and 2 otherwise, together with the current
                // width and speed. The atom list is then trimmed to that level, and the
                // atomization slider's max becomes count minus 1, so its value stays a valid
                // index.
                val maxAtomLevel = atomInfoList.getMaxAtomLevel(option.sprayDosage, if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed)
                atomInfoList.updateAtomList(maxAtomLevel)
                view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).max = (atomInfoList.atomInfoCount - 1).toDouble()

                Log.d("DEBUG", "value: " + value + ", sprayDosage: " + option.sprayDosage + ", maxLevel: " + maxAtomLevel)
            }

            override fun onTextFormat(doubleValue: Double): String {
                return FloatFormat.f0(doubleValue)
            }
        })
        sbDosage.value = Units.sprayDosage.toLocal(option.sprayDosage)


        //雾化等级
        view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).max = atomInfoList.atomInfoCount - 1.0
        view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).min = 0.0
        view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).step = 1.0
        view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).setUnitText("um")
        view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(value: Double) {
            }

            override fun onValueChanged(value: Double) {
                // The slider value is an index into atomInfoList, not a level. The stored level is
                // that entry's level, or 0 if the index has no entry.
                val atomInfo = atomInfoList.getAtomInfo(value.toInt())
                option.sprayAtomLevel = atomInfo?.level ?: 0
                mOnValueChangedListener?.onValueChangeCompleted(0, null)
            }

            override fun onTextFormat(doubleValue: Double): String {
                val atomInfo = atomInfoList.getAtomInfo(doubleValue.toInt())
                // The label shows the entry's diameter, with the unit text "um" set above.
                return atomInfo?.diameter.toString()
            }
        })
        // The stored level is mapped back to a slider index with indexOfAtomLevel.
        view.findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).value = atomInfoList.indexOfAtomLevel(option.sprayAtomLevel).toDouble()


        // The switch is enabled only at speeds of 2.0 or less. Above that it is shown unchecked
        // and disabled, but option.sprayOpenAll itself is left unchanged.
        val t1 = option.speed <= 2.0
        val swAll = view.findViewById<SwitchCompat>(R.id.sw_open_all)
        swAll.isEnabled = t1
        //打吸开关
        swAll.isChecked = t1 && option.sprayOpenAll
        swAll.setOnCheckedChangeListener { _, v ->

            option.sprayOpenAll = v
            //校正 亩喷量
            RouteOptionCorrector.correctDosage(atomInfoList, option)
            // range.maxDosage is kept in standard units and converted for the slider. The slider's
            // value is set after correctDosage, so it shows the corrected dosage. The slider's min
            // is not recomputed.
            range.maxDosage = atomInfoList.getMaxDosagePerArea(if (option.sprayOpenAll) 4 else 2, option.sprayWidth, option.speed)
            view.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).max = Units.sprayDosage.toLocal(range.maxDosage)
            view.findViewById<SeekBarAdvancedView>(R.id.sb_dosage).value = Units.sprayDosage.toLocal(option.sprayDosage)

            mOnValueChangedListener?.onValueChangeCompleted(0, null)


        }

        // In simple mode the dosage and atomization rows are forced visible and the open-all row
        // is hidden.
        if (type == TYPE_SIMPLE) {
            view.findViewById<ConstraintLayout>(R.id.opt_dosage).visibility = View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.opt_atomization).visibility = View.VISIBLE

            view.findViewById<FrameLayout>(R.id.opt_open_all).visibility = View.GONE
        }

    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<*>) {
        mOnValueChangedListener = onValueChangedListener
    }


    /**
     * Throws if routeContext has not been assigned.
     */
    private fun getRoutePlanContext(): RouteProject {
        return routeContext
    }


}
