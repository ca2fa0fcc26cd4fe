/*
 * Shows a UAV's spray system in a bottom sheet as swipeable pages, all fed from the current UAV's
 * sprayData. When the view is created, the sheet builds two status pages, plus a manual-spray page
 * placed first when the lab flag is on, gives each the current UAV, and binds them to a ViewPager
 * with a dot indicator. Each call to onUpdateViews sets the offline mask and tells every page that
 * implements Updatable to reread sprayData and rewrite its views. The manual page restores its
 * flow and atomizer choices from SettingHelper on resume and saves them again whenever a slider
 * changes.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import com.xa.xdk.device.spray.SprayProfile
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.UavFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.SpraySystemModel
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.task.SetSearchLightTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.util.SprayDiagram
import com.ralranix.agri.operation.view.NumberNamedView
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.dialog.BaseFragmentAdapter
import me.relex.circleindicator.CircleIndicator

/**
 * 无人机喷洒信息浮层
 *
 */
class InfoBottomSheetUavSpray : BaseUavSheet() {

    /**
     * Created on first use and bound to childFragmentManager, so the pages belong to this sheet;
     * onUpdateViews goes through the same instance to reach them.
     */
    private val adapter by lazy {
        BaseFragmentAdapter(childFragmentManager)
    }

    override fun getTitleRes(): Int = R.string.spray_system

    override fun setContentView(): Int = R.layout.info_bottom_sheet_paging

    /**
     * With no current UAV it returns before any page is added or the pager is bound, so the sheet
     * stays empty and onUpdateViews finds no pages to refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uav = UavManager.currentUav ?: return
        val f1 = Pager1Fragment()
        val f2 = Pager2Fragment()
        f1.uav = uav
        f2.uav = uav
        // The manual page is added before f1 and f2, so when the flag is on it is the first page
        // shown and the status pages follow it.
        if (AppConfig.LABS.MANUAL_SPRAY_ON_FLIGHT) {
            val f3 = Pager3Fragment()
            f3.uav = uav
            adapter.add(f3)
        }
        adapter.add(f1)
        adapter.add(f2)
        // The adapter is set before the indicator is bound, so the indicator sees the finished set
        // of pages.
        view.findViewById<ViewPager>(R.id.vp_pager).adapter = adapter
        requireView().findViewById<CircleIndicator>(R.id.indicator).setViewPager(view.findViewById(R.id.vp_pager))
    }

    /**
     * The mask shows unless both the UAV and its module manager report online. Every Updatable
     * page then gets onUpdate(0L); the pages here ignore the timestamp.
     */
    override fun onUpdateViews(uav: Uav) {
        whiteMask.setVisible(!(uav.isOnline() && uav.moduleManager.isOnline(10)))
        (0 until adapter.count).map { adapter.getItem(it) }.forEach { if (it is Updatable) it.onUpdate(0L) }
    }

    /**
     * Draws four pumps and four atomizers, indexed 0 to 3, on a SprayDiagram. Each one shows an
     * error, running or idle icon, with either its speed in RPM or its current in mA, depending on
     * showCurrents.
     */
    class Pager1Fragment : UavFragment(), Updatable {

        /**
         * Built in onViewCreated and read with !! in onUpdate, so onUpdate relies on the view
         * having been created first.
         */
        private var diagram: SprayDiagram? = null
        /**
         * Makes the temperature block's visibility be decided only on the first update of this
         * fragment instance.
         */
        private var loaded = false
        private var showCurrents = false

        override fun getLayoutId(): Int {
            return R.layout.info_bottom_sheet_spray_page1
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            diagram = SprayDiagram(view.findViewById(R.id.diagram))
            // The switch's starting state comes from the search light brightness and is set before
            // the listener is attached, so this assignment does not start a SetSearchLightTask.
            if (view.findViewById<SwitchCompat>(R.id.sw_light) != null) {
                view.findViewById<SwitchCompat>(R.id.sw_light).isChecked = uav.sprayData.searchLightBrightness > 0
            }
            view.findViewById<SwitchCompat>(R.id.sw_light)?.setOnCheckedChangeListener { buttonView, isChecked ->
                buttonView.isEnabled = false
                SetSearchLightTask()
                        .setUav(uav)
                        .setLightUp(isChecked)
                        .onSuccess(AbstractTask.Action<Boolean> {
                            // The view is looked up again through the fragment, so a callback that
                            // arrives after the view is gone does nothing.
                            this@Pager1Fragment.view?.findViewById<SwitchCompat>(R.id.sw_light)?.isEnabled = true
                        })
                        .onError(AbstractTask.Action<Throwable> {
                            this@Pager1Fragment.view?.findViewById<SwitchCompat>(R.id.sw_light)?.isEnabled = true
                        })
                        .start()
            }
        }

        override fun onUpdate(timestamp: Long) {
            if (!isAdded) return
            val sprayData = uav.sprayData
            if (!loaded) {
                if (sprayData.hardwareVersion >= SpraySystemModel.HW_P20_2018) {
                    requireView().findViewById<FrameLayout>(R.id.layout_temperature).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.layout_temperature).visibility = View.GONE
                }
                loaded = true
            }
            // Temperature is shown only for hardware at or above HW_P20_2018. The raw value is
            // scaled by 0.1 before formatting, so a raw 253 becomes 25.3 and is shown with ℃.
            if (sprayData.hardwareVersion >= SpraySystemModel.HW_P20_2018) {
                requireView().findViewById<TextView>(R.id.tv_temperature).text = "${FloatFormat.f1(sprayData.temperature * 0.1)}℃"
            }
            val status = sprayData.pumpStatus
            val atomizerStatus = sprayData.atomizerStatus
            val speed = sprayData.pumpSpeed
            val atomSpeed = sprayData.atomizerSpeed
            val currents = sprayData.pumpCurrent
            val atomCurrents = sprayData.atomizerCurrent
            
            for (i in 0 until 4) {
                // A nonzero status takes precedence over speed. For example, status 0 with speed
                // 3000 gives the running icon, status 1 with any speed gives the error icon, and
                // status 0 with speed 0 gives the idle icon.
                val iconResource = if (status[i] > 0) {
                    R.mipmap.ic_uav_spray_pump_error
                } else {
                    if (speed[i] > 0) R.mipmap.ic_uav_spray_pump_running else R.mipmap.ic_uav_spray_pump
                }
                val part = diagram!!.pumpParts[i]
                part.iv_icon.setImageResource(iconResource)
                if (showCurrents) {
                    part.tv_value.text = "${currents[i]}"
                    part.tv_unit.text = "mA"
                } else {
                    part.tv_value.text = "${speed[i]}"
                    part.tv_unit.text = "RPM"
                }
                val atomPart = diagram!!.atomParts[i]
                // Atomizer icons follow the same order as the pumps: error first, then running
                // when speed is above zero, otherwise idle.
                atomPart.iv_icon.setImageResource(when {
                    atomizerStatus[i] > 0 -> {
                        R.mipmap.ic_uav_spray_atomizer_error
                    }
                    atomSpeed[i] > 0 -> {
                        R.mipmap.ic_uav_spray_atomizer_running
                    }
                    else -> {
                        R.mipmap.ic_uav_spray_atomizer
                    }
                })
                if (showCurrents) {
                    atomPart.tv_value.text = "${atomCurrents[i]}"
                    atomPart.tv_unit.text = "mA"
                } else {
                    atomPart.tv_value.text = "${atomSpeed[i]}"
                    atomPart.tv_unit.text = "RPM"
                }
            }
        }
    }

    /**
     * Shows tank capacity, pump rate and four pump factors. Each factor is multiplied by 1000
     * before formatting, so 0.0125 becomes 12.5.
     */
    class Pager2Fragment : UavFragment(), Updatable {
        override fun getLayoutId(): Int {
            return R.layout.info_bottom_sheet_spray_page2
        }

        override fun onUpdate(timestamp: Long) {
            if (!isAdded) return
            val sprayData = uav.sprayData
            requireView().findViewById<TextView>(R.id.tv_capacity).text = "${sprayData.capacity}mL"
            requireView().findViewById<TextView>(R.id.tv_pump_rate).text = "${sprayData.pumpRate}mL/min"
            val factor = sprayData.factor
            requireView().findViewById<TextView>(R.id.tv_pump_factor_1).text = FloatFormat.f2(factor[0] * 1000)
            requireView().findViewById<TextView>(R.id.tv_pump_factor_2).text = FloatFormat.f2(factor[1] * 1000)
            requireView().findViewById<TextView>(R.id.tv_pump_factor_3).text = FloatFormat.f2(factor[2] * 1000)
            requireView().findViewById<TextView>(R.id.tv_pump_factor_4).text = FloatFormat.f2(factor[3] * 1000)
        }
    }

    /**
     * Manual-spray page. Its buttons pick which pumps are on, and its two sliders pick the flow
     * and the atomizer level from the choices in the UAV's spray profile. The choices are kept in
     * settings under the two keys below.
     */
    class Pager3Fragment : UavFragment(), Updatable {

        companion object {
            const val KEY_SPRAY_MANUAL_PUMP_RPM: String = "SPRAY_MANUAL_PUMP_RPM"
            const val KEY_SPRAY_MANUAL_ATOM_LEVEL: String = "SPRAY_MANUAL_ATOM_LEVEL"
        }

        private var profile: SprayProfile? = null
        /**
         * One flag per pump, indices 0 to 3. The buttons always overwrite all four flags together.
         */
        private val enables = BooleanArray(4)
        /**
         * Selected flow in ml/min. It is loaded on resume with 200 as the default and stays 0
         * until then.
         */
        private

        var pumpFlow: Int = 0
        private var atomLevel = 0


        override fun getLayoutId(): Int {
            return R.layout.info_bottom_sheet_spray_page3
        }

        override fun initListener() {
            // Turns on pumps 1 and 2 (indices 0 and 1), turns off the others, and passes the flags
            // together with the current flow and atomizer level to updateTest.
            requireView().findViewById<ImageButton>(R.id.btn_open_1_2).setOnClickListener {
                enables[0] = true
                enables[1] = true
                enables[2] = false
                enables[3] = false
                updateTest(enables, pumpFlow, atomLevel)
            }
            requireView().findViewById<ImageButton>(R.id.btn_open_3_4).setOnClickListener {
                enables[0] = false
                enables[1] = false
                enables[2] = true
                enables[3] = true
                updateTest(enables, pumpFlow, atomLevel)
            }
            requireView().findViewById<ImageButton>(R.id.btn_open_all).setOnClickListener {
                enables[0] = true
                enables[1] = true
                enables[2] = true
                enables[3] = true
                updateTest(enables, pumpFlow, atomLevel)
            }
            requireView().findViewById<ImageButton>(R.id.btn_open_none).setOnClickListener {
                enables[0] = false
                enables[1] = false
                enables[2] = false
                enables[3] = false
                updateTest(enables, pumpFlow, atomLevel)
            }
        }

        /**
         * Both values are reread from settings on every resume. When the profile is null, the
         * sliders are left unconfigured.
         */
        override fun onResume() {
            super.onResume()
            pumpFlow = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_PUMP_RPM, 200)
            atomLevel = SettingHelper.getInstance().getInt(KEY_SPRAY_MANUAL_ATOM_LEVEL, 1)
            profile = uav.sprayData.profile
            if (profile != null) {
                // Flow choices: off, then pump start rate to max rate in steps of 50
                val flows = mutableListOf(0)
                // Rates are rounded to the nearest whole number. For example, a start rate of
                // 100.0 and a max of 300.0 give the choices 0, 100, 150, 200, 250 and 300.
                for (flow in (profile!!.pumpStartRate + 0.5).toInt()..(profile!!.pumpMaxRate + 0.5).toInt() step 50) {
                    flows.add(flow)
                }
                // If the saved flow is not one of the choices, the slider starts at position 4, or at
                // the last position when the list is shorter. In the example list above, that
                // position is 250.
                var index = flows.indexOf(pumpFlow)
                if (index < 0) {
                    index = minOf(4, flows.size - 1)
                }
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).min = 0.0
                // The slider moves over list indices rather than flow values. Six choices give a
                // range of 0 to 5 in steps of 1, and a saved flow of 200 starts the slider at
                // index 3.
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).max = flows.size - 1.toDouble()
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).step = 1.0
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).setUnitText("ml/min")
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanged(value: Double) {
                        // Adding 0.5 rounds the slider position to the nearest index. The chosen
                        // flow is saved so that the next onResume restores it.
                        pumpFlow = flows[(value + 0.5).toInt()]
                        updateTest(enables, pumpFlow, atomLevel)
                        SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_PUMP_RPM, pumpFlow)
                    }

                    override fun onValueChanging(value: Double) {
                    }

                    override fun onTextFormat(value: Double): String {
                        return flows[(value + 0.5).toInt()].toString()
                    }
                })
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_dosage).value = index.toDouble()
                val atoms = mutableListOf<SprayProfile.Atom>()
                atoms.clear()
                // Index 0 is the ZERO atom, so the first slider position stands for no atomization
                // and the profile's levels follow it.
                atoms.add(SprayProfile.Atom.ZERO)
                atoms.addAll(profile!!.atomLevels)
                val index1plus = SprayProfile.AtomArrays.count(atoms) - 1
                val atomLevlIndex = SprayProfile.AtomArrays.indexOfLevel(atoms, atomLevel)
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).min = 0.0
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).max = index1plus.toDouble()
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).step = 1.0
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).setUnitText("RPM")
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanged(value: Double) {
                        Log.d("DEBUG", "value=${value}")
                        // The stored value is the atom's level, not the slider index, which is how
                        // indexOfLevel can find it again on the next resume.
                        atomLevel = atoms[(value + 0.5).toInt()].level
                        updateTest(enables, pumpFlow, atomLevel)
                        SettingHelper.getInstance().put(KEY_SPRAY_MANUAL_ATOM_LEVEL, atomLevel)
                    }

                    override fun onValueChanging(value: Double) {
                    }

                    override fun onTextFormat(value: Double): String {
                        Log.d("DEBUG", "text format value=${value}")
                        val atom = SprayProfile.AtomArrays.get(atoms, (value + 0.5).toInt())!!
                        // The label shows the level multiplied by 1000, so level 2 is shown as
                        // 2000 with the RPM unit.
                        return (atom.level * 1000).toString()
                    }
                })
                // When the saved level is not among the profile's levels, the slider starts at 0,
                // the ZERO entry.
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_atom_level).value = if (atomLevlIndex >= 0) atomLevlIndex.toDouble() else 0.0
            }
        }

        /**
         * Refreshes the readouts: remaining capacity, sprayed amount taken from
         * sprayData.pumpFlow, and flow rate taken from sprayData.pumpRate.
         */
        override fun onUpdate(timestamp: Long) {
            if (!isAdded) return
            val sprayData = uav.sprayData
            requireView().findViewById<NumberNamedView>(R.id.tv_capacity_remain).setValue(sprayData.capacity)
            requireView().findViewById<NumberNamedView>(R.id.tv_capacity_sprayed).setValue(sprayData.pumpFlow)
            requireView().findViewById<NumberNamedView>(R.id.tv_flow_rate).setValue(sprayData.pumpRate)
        }

        private fun updateTest(enables: BooleanArray, sprayFlow: Int, spraySpeed: Int) {
        }
    }
}
