/*
 * Bottom-sheet dialog that edits the spray settings of a spiral route option: dosage, atomization
 * level, the open-all switch and the move-spray switch. initView binds each control so it writes
 * straight into the held option, then notifies the registered listener with
 * onValueChangeCompleted(0, null). The dosage range comes from the uav's spray profile pump rate
 * and the open-all switch. A dosage or open-all change runs correctAtom, which rebuilds the
 * profile's atom list for the new flow and resizes the atomization slider. Both option and uav
 * must be assigned before the view is built.
 */
package com.ralranix.agri.operation.component.route.drawer.spiral.v2

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.xa.xdk.device.spray.SprayProfile
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.view.SeekBarAdvancedView

class SpiralRouteSprayOptionDialog :BaseSheetDialog(){

    private var mOption: SpiralRoute.Option? = null

    /**
     * The getter throws NullPointerException while unset, so callers must assign the option before
     * initView runs.
     */
    var option: SpiralRoute.Option
        get() = mOption?:throw NullPointerException()
        set(value) {
            mOption = value
        }

    lateinit var routeContext: RouteProject


    lateinit var uav:Uav

    private var mOnValueChangedListener : OnValueChangedListener<*>? =null

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_spiral_spray
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Disables swipe-down dismissal, assigned before super.onActivityCreated runs.
        isCancelOnSwipedDown = false
        super.onActivityCreated(savedInstanceState)
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        val uav = uav

        val profile =uav.sprayData.profile

        val option = option

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).apply {
            // Upper bound comes from the pump rate, for example pumpMaxRate 120 gives 120/60*2 =
            // 4.0 with open-all off and 8.0 with it on; the lower bound is fixed at 2.0.
            max = getMaxDosage()
            min = getMinDosage()
            step = 0.1
            setUnitText("mL/s")
            setListener(object :SeekBarAdvancedView.OnSeekBarAdvancedListener{
                override fun onValueChanging(progress: Double) {

                }

                override fun onValueChanged(progress: Double) {


                    this@SpiralRouteSprayOptionDialog.option.sprayDosage = progress

                    // The atom choices depend on dosage, so every committed dosage change
                    // recomputes them.
                    correctAtom( option,profile)

                    mOnValueChangedListener?.onValueChangeCompleted(0, null)
                }

                override fun onTextFormat(progress: Double): String? {
                    return FloatFormat.f1(progress)
                }

            })
        }

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).value = option.sprayDosage

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).apply {
            // The slider moves over indices into the profile's atom list, not over levels; an
            // index with no atom info stores level 0.
            max = (profile.atomInfoCount-1).toDouble()
            min =0.0
            step = 1.0
            setUnitText("um")
            setListener(object :SeekBarAdvancedView.OnSeekBarAdvancedListener{
                override fun onValueChanging(progress: Double) {

                }

                override fun onValueChanged(progress: Double) {

                    this@SpiralRouteSprayOptionDialog.option.sprayAtomLevel =profile.getAtomInfo(progress.toInt())?.level?:0
                    mOnValueChangedListener?.onValueChangeCompleted(0, null)
                }

                override fun onTextFormat(progress: Double): String? {
                    return profile.getAtomInfo(progress.toInt())?.diameter.toString()
                }

            })
        }

        // The stored level is mapped back to its list index to position the slider.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).value = profile.indexOfAtomLevel(option.sprayAtomLevel).toDouble()

        requireView().findViewById<SwitchCompat>(R.id.sw_open_all).apply {
            isChecked = option.sprayOpenAll
            // Toggling changes the dosage ceiling, so dosage is clamped into [min, max] (for
            // example 6.0 becomes 4.0 when max drops from 8.0 to 4.0), then atoms are recomputed
            // and the slider is moved to the clamped value.
            setOnCheckedChangeListener { _, _ ->
                this@SpiralRouteSprayOptionDialog.option.sprayOpenAll = requireView().findViewById<SwitchCompat>(R.id.sw_open_all).isChecked
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).max = getMaxDosage()

                val newDosage = Math.max(getMinDosage(),Math.min(this@SpiralRouteSprayOptionDialog.option.sprayDosage, getMaxDosage()))
                this@SpiralRouteSprayOptionDialog.option.sprayDosage = newDosage

                correctAtom(option,profile)
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).value = this@SpiralRouteSprayOptionDialog.option.sprayDosage



                mOnValueChangedListener?.onValueChangeCompleted(0, null)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.opt_move_spray).apply {
            // Visibility follows setShowMoveSpray, so that must be called before the view is
            // created.
            isVisible = isShowMoveSpray()
        }
        requireView().findViewById<SwitchCompat>(R.id.sw_move_spray).apply {
            isChecked = option.passThrough
            setOnCheckedChangeListener { _, _ ->
                this@SpiralRouteSprayOptionDialog.option.passThrough = requireView().findViewById<SwitchCompat>(R.id.sw_move_spray).isChecked

                mOnValueChangedListener?.onValueChangeCompleted(0, null)
            }
        }

        // The simple layout keeps only dosage and atomization, overriding the move-spray
        // visibility set above.
        if (type == TYPE_SIMPLE){
            requireView().findViewById<ConstraintLayout>(R.id.opt_dosage).isVisible = true
            requireView().findViewById<ConstraintLayout>(R.id.opt_atomization).isVisible = true
            requireView().findViewById<FrameLayout>(R.id.opt_open_all).isVisible = false
            requireView().findViewById<FrameLayout>(R.id.opt_move_spray).isVisible = false
        }

    }

    private fun getMinDosage():Double{
        return 2.0
    }

    private fun correctAtom(option: SpiralRoute.Option, profile : SprayProfile){
        // Flow is dosage times 60 divided by 4 with open-all on, else by 2; for example 3.0 gives
        // 90.0 with open-all off. The profile's atom list is then limited to the maximum level for
        // that flow.
        val flow = (this.option.sprayDosage * 60)/if (option.sprayOpenAll)4 else 2
        profile.updateAtomList(profile.getMaxAtomLevel(flow))


        // The list may have shrunk or grown, so the atomization slider range is reset to match its
        // new size.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).max = (profile.atomInfoCount - 1).toDouble()
    }

    private fun getMaxDosage():Double{
        // Inverse of the flow formula in correctAtom, scaling the pump rate by the same 4 or 2
        // factor.
        val flow = uav.sprayData.profile.pumpMaxRate /60 *if (option.sprayOpenAll)4 else 2
        return flow
    }


    private var showMoveSpray = false

    /**
     * Returns the dialog so calls can be chained while building it.
     */
    fun setShowMoveSpray(isShow :Boolean):SpiralRouteSprayOptionDialog{
        this.showMoveSpray = isShow
        return this
    }

    fun isShowMoveSpray():Boolean{
        return this.showMoveSpray
    }


    fun setOnValueChangedListener(listener: OnValueChangedListener<*>){
        this.mOnValueChangedListener = listener
    }


    /**
     * Read only in initView, so it must be set before the dialog is shown.
     */
    var type = TYPE_ALL

    companion object{

        const val TYPE_ALL = 0
        const val TYPE_SIMPLE = 1
    }


}
