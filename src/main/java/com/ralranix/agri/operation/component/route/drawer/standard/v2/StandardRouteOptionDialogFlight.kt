/*
 * Bottom-sheet dialog that edits the flight settings of a StandardRoute.Option: speed, height,
 * terrain mode and sensitivity, automatic obstacle avoidance and height protection. Callers set
 * uav and option before the view is built, and the route project before the obstacle-avoidance
 * switch is toggled, because these lateinit fields are read there. Every edit writes straight into
 * the shared option object and then calls listener.onValueChangeCompleted(0, null), so the caller
 * reads results from the same option it passed in. The type field picks which rows updateViews
 * shows, and updateViews runs on each resume and after the terrain mode changes.
 */
package com.ralranix.agri.operation.component.route.drawer.standard.v2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.drawer.BottomSeekAdapter
import com.ralranix.agri.operation.component.route.drawer.BottomSeekItem
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.TerrainRes
import com.ralranix.agri.operation.component.route.route.RouteOptionCorrector
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

class StandardRouteOptionDialogFlight() : BaseSheetDialog() {
    /**
     * Reading uav before it is assigned throws UninitializedPropertyAccessException, and initView,
     * updateViews and the pickers all read it.
     */
    lateinit var uav: Uav
    /**
     * Mutated in place by every control; the dialog never makes a copy, so the caller sees each
     * change as soon as it is made.
     */
    lateinit var option: StandardRoute.Option
    /**
     * When null, edits still change option but nobody is notified; every notification in this
     * class passes (0, null).
     */
    var listener: OnValueChangedListener<*>? = null

    /**
     * Only updateViews reads this value, so a change takes effect on the next resume or the next
     * updateViews call.
     */
    var type = TYPE_ALL

    /**
     * Only read through getRoutePlanContext in the obstacle-avoidance handler; it must be set by
     * setRoutePlanContext first.
     */
    private lateinit var project: RouteProject

    override fun getLayoutId() = R.layout.operation_fragment_route_option_standard_flight

    /**
     * Wires the close button and the three terrain rows, each of which opens its own picker.
     */
    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_mode).setOnClickListener {
            showTerrainModeDialog()
        }
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).setOnClickListener {
            showTerrainSonarLevelDialog()
        }
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).setOnClickListener {
            showTerrainDsmClimbLevelDialog()
        }
        // Set after initView has set isChecked, so that does not trigger a speed correction.
        requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).setOnCheckedChangeListener { _, enabled ->
            option.autoObstacleAvoid = enabled
            // Turning obstacle avoidance on or off can change the allowed speed, so the speed is
            // corrected against the project's limit before the slider is refreshed.
            RouteOptionCorrector.correctSpeed(uav, option, getRoutePlanContext().limit)
            // The maximum is recomputed from the updated option before the corrected speed is
            // shown.
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).apply {
                max = UavParams.getMaxSpeed(option)
                value = option.speed
            }
            listener?.onValueChangeCompleted(0, null)
        }
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        // The speed range comes from UavParams; the maximum depends on the option, and the
        // obstacle-avoidance handler recomputes it.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).apply {
            max = UavParams.getMaxSpeed(option)
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = UavParams.getMinSpeed()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setUnitText(SpeedUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
            .setListener(object :
                SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    option.speed = value
                    // sprayOpenAll can stay true only while speed is at most 2.0. For example,
                    // true at speed 2.5 becomes false, and moving back to 1.5 does not set it true
                    // again.
                    option.sprayOpenAll = option.sprayOpenAll and (option.speed <= 2.0)

                    // After each committed speed change, dosage is corrected against the UAV's
                    // spray profile before the listener is told.
                    RouteOptionCorrector.correctDosage(
                        uav.sprayData.profile,
                        option
                    )

                    listener?.onValueChangeCompleted(0, null)
                }

                // Left empty, so dragging changes neither option nor the listener; only the
                // released value is stored.
                override fun onValueChanging(value: Double) {

                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }

            })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.speed

        // The height range depends on the terrain mode; showTerrainModeDialog recomputes the
        // maximum when the mode changes.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max =
            UavParams.getMaxHeight(
                uav,
                option.terrain.mode
            )
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).min = UavParams.getMinHeight(option.terrain.mode)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .setListener(object :
                SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanged(value: Double) {
                    option.height = value.toDouble()
                    listener?.onValueChangeCompleted(0, null)
                }

                override fun onValueChanging(value: Double) {

                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }

            })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value = option.height

        requireView().findViewById<TextView>(R.id.tv_terrain_mode).text =
            TerrainRes.getTerrainModeString(option.terrain.mode)
        requireView().findViewById<TextView>(R.id.tv_terrain_level).text =
            getSonarLevelString(option.terrain.radarLevel)
        // Climb speed above 1.5 shows as high, above 1.0 as mid, else low. The picker's 1.5 is not
        // above 1.5, so it shows as mid, and the number is appended, for example "(2.0)".
        requireView().findViewById<TextView>(R.id.tv_terrain_digital_level).text =
            if (option.terrain.dsmClimbSpeed > 1.5) {
                "${Res.getString(R.string.high)}(${option.terrain.dsmClimbSpeed})"
            } else if (option.terrain.dsmClimbSpeed > 1.0) {
                "${Res.getString(R.string.mid)}(${option.terrain.dsmClimbSpeed})"
            } else {
                "${Res.getString(R.string.low)}(${option.terrain.dsmClimbSpeed})"
            }

        // Only the initial state is set here; the change handler is attached in initListener.
        requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).apply {
            isChecked = option.autoObstacleAvoid
        }
        requireView().findViewById<SwitchCompat>(R.id.sw_height_protection).apply {
            isChecked = option.heightProtectionEnabled
        }
        // Set after isChecked, so setting it in code does not write the option or notify.
        requireView().findViewById<SwitchCompat>(R.id.sw_height_protection).setOnCheckedChangeListener { _, _ ->
            option.heightProtectionEnabled = requireView().findViewById<SwitchCompat>(R.id.sw_height_protection).isChecked
            listener?.onValueChangeCompleted(0, null)
        }

        // This row is hidden here and updateViews never changes it, so it stays hidden.
        requireView().findViewById<ConstraintLayout>(R.id.opt_height_protection_factor).apply {
            visibility = View.GONE
        }
    }

    /**
     * Rows are rebuilt on every resume, so type or terrain mode changes made while paused appear.
     */
    override fun onResume() {
        super.onResume()
        updateViews()
    }

    /**
     * Every row is hidden first, then only the rows for type are shown. TYPE_ALL shows the rows
     * of both TYPE_SPEED and TYPE_HEIGHT.
     */
    fun updateViews() {
        requireView().findViewById<ConstraintLayout>(R.id.opt_speed).apply {
            visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.opt_auto_obstacle_avoid).apply {
            visibility = View.GONE
        }
        requireView().findViewById<ConstraintLayout>(R.id.opt_height).apply {
            visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_mode).apply {
            visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).apply {
            visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).apply {
            visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.opt_height_protection).apply {
            visibility = View.GONE
        }
        // TYPE_ALL matches both blocks below, so it shows the speed rows and the height rows.
        if (type == TYPE_SPEED || type == TYPE_ALL) {
            requireView().findViewById<ConstraintLayout>(R.id.opt_speed).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<FrameLayout>(R.id.opt_auto_obstacle_avoid).apply {
                visibility = View.VISIBLE
            }
        }
        if (type == TYPE_HEIGHT || type == TYPE_ALL) {
            requireView().findViewById<ConstraintLayout>(R.id.opt_height).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<FrameLayout>(R.id.opt_terrain_mode).apply {
                visibility = View.VISIBLE
            }
            // terrain mode 1: radar, 2: DSM
            when (option.terrain.mode) {
                // A terrain mode matching neither branch leaves both level rows hidden from the
                // reset above.
                RouteOption.TERRAIN_MODE_RADAR -> {
                    requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).apply {
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).apply {
                        visibility = View.GONE
                    }
                }
                RouteOption.TERRAIN_MODE_DSM -> {
                    requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level).apply {
                        visibility = View.GONE
                    }
                    requireView().findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).apply {
                        visibility = View.VISIBLE
                    }
                }
            }
            // The height protection row shows only when find(1) returns a module whose firmware is
            // at least 1.82.0; a null result hides it.
            val protectModuleInfo = uav.moduleManager.find(1)
            requireView().findViewById<FrameLayout>(R.id.opt_height_protection).apply {
                visibility = if (protectModuleInfo != null && protectModuleInfo.firmwareVersion >= Version.toLong(
                        "1.82.0"
                    )
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        // Runs for every type, so the mode label is current after the terrain mode picker closes.
        requireView().findViewById<TextView>(R.id.tv_terrain_mode).text =
            TerrainRes.getTerrainModeString(option.terrain.mode)
    }

    /**
     * Offers three climb levels in a bottom sheet; position 0, 1 and 2 set dsmClimbSpeed to 1.0,
     * 1.5 and 2.0.
     */
    private fun showTerrainDsmClimbLevelDialog() {
        val dialog = BottomSheetDialog(requireContext())
        val datas = ArrayList<BottomSeekItem>()
        datas.add(
            BottomSeekItem(
                0,
                Res.getString(R.string.low),
                "",
                R.mipmap.ic_figure_sonar_level_1
            )
        )
        datas.add(
            BottomSeekItem(
                0,
                Res.getString(R.string.mid),
                "",
                R.mipmap.ic_figure_sonar_level_2
            )
        )
        datas.add(
            BottomSeekItem(
                0,
                Res.getString(R.string.high),
                "",
                R.mipmap.ic_figure_sonar_level_2
            )
        )

        val adapter = BottomSeekAdapter()

        adapter.setOnItemClickListener { _, _, position ->
            var tmpLevel = 1.5
            var tmpLevelStr = Res.getString(R.string.mid)
            when (position) {
                0 -> {
                    tmpLevel = 1.0
                    tmpLevelStr = Res.getString(R.string.low)
                }
                1 -> {
                    tmpLevel = 1.5
                    tmpLevelStr = Res.getString(R.string.mid)
                }
                2 -> {
                    tmpLevel = 2.0
                    tmpLevelStr = Res.getString(R.string.high)
                }
            }
            // Picking the current level only closes the sheet without notifying. The label written
            // here has no number in parentheses, unlike the one initView builds.
            if (option.terrain.dsmClimbSpeed != tmpLevel) {
                option.terrain.dsmClimbSpeed = tmpLevel
                requireView().findViewById<TextView>(R.id.tv_terrain_digital_level).text =
                    tmpLevelStr
                listener?.onValueChangeCompleted(0, null)
            }
            dialog.dismiss()
        }

        adapter.setNewData(datas)
        // The RecyclerView built in code is the sheet's whole content; a null itemAnimator turns
        // off item change animations.
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter
        dialog.setContentView(recyclerView)

        dialog.show()
    }

    private fun showTerrainModeDialog() {
        // The result of require for id 1 at version 1.84.0 is passed as showDsm and decides
        // whether the DSM choice is offered.
        val protectModuleInfo = uav.moduleManager.require(
            1,
            Version.toLong("1.84.0")
        )

        TerrainRes.showTerrainModeDialog(requireContext(), option, showDsm = protectModuleInfo) {
            // Runs after a mode is picked: the height maximum is recomputed for the new mode, then
            // option.height is read back from the slider so it matches the value the slider holds.
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                .max = UavParams.getMaxHeight(uav, option.terrain.mode)
            option.height = requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value
            // Swaps which terrain level row is visible and refreshes the mode label.
            updateViews()
            // DSM terrain mode also enables terrain following for take-off and return home
            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                option.start.terrainEnabled = true
                option.goHome.terrainEnabled = true
                KitUtil.showToast(resources.getString(R.string.operation_switch_dsm_tracing))
            }
            // The listener is notified for every mode picked, DSM or not.
            listener?.onValueChangeCompleted(0, null)
        }
    }

    /**
     * Offers four sensitivity rows; position 0..3 maps to radar level 1..4, and any other position
     * falls back to 2.
     */
    private fun showTerrainSonarLevelDialog() {
        val dialog = BottomSheetDialog(requireContext())
        val datas = ArrayList<BottomSeekItem>()
        datas.add(
            BottomSeekItem(
                0,
                Res.getString(R.string.terrain_sensitivity_low),
                Res.getString(R.string.terrain_sensitivity_low_desc),
                R.mipmap.ic_figure_sonar_level_1
            )
        )
        datas.add(
            BottomSeekItem(
                0,
                Res.getString(R.string.terrain_sensitivity_mid),
                Res.getString(R.string.terrain_sensitivity_mid_desc),
                R.mipmap.ic_figure_sonar_level_2
            )
        )
        datas.add(
            BottomSeekItem(
                0,
                Res.getString(R.string.terrain_sensitivity_hi),
                Res.getString(R.string.terrain_sensitivity_hi_desc),
                R.mipmap.ic_figure_sonar_level_2
            )
        )
        datas.add(
            BottomSeekItem(
                0,
                Res.getString(R.string.terrain_sensitivity_high_crop),
                Res.getString(R.string.terrain_sensitivity_high_crop_desc),
                R.mipmap.ic_figure_sonar_level_4
            )
        )

        val adapter = BottomSeekAdapter()

        adapter.setOnItemClickListener { _, _, position ->
            val level = when (position) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                else -> 2
            }
            // Picking the current level only closes the sheet; otherwise the level, the label and
            // the listener are updated.
            if (option.terrain.radarLevel != level) {
                option.terrain.radarLevel = level
                requireView().findViewById<TextView>(R.id.tv_terrain_level).text =
                    getSonarLevelString(level)
                listener?.onValueChangeCompleted(0, null)
            }
            dialog.dismiss()
        }

        adapter.setNewData(datas)
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter
        dialog.setContentView(recyclerView)

        dialog.show()
    }

    /**
     * Level 3, for example, gives the terrain label followed by the level_3 string in parentheses;
     * a level outside 1..4 gives the bare terrain label.
     */
    private fun getSonarLevelString(level: Int) = when (level) {
        1 -> Res.getString(R.string.route_option_terrain) +
                "(${Res.getString(R.string.route_option_terrain_level_1)})"
        2 -> Res.getString(R.string.route_option_terrain) +
                "(${Res.getString(R.string.route_option_terrain_level_2)})"
        3 -> Res.getString(R.string.route_option_terrain) +
                "(${Res.getString(R.string.route_option_terrain_level_3)})"
        4 -> Res.getString(R.string.route_option_terrain) +
                "(${Res.getString(R.string.route_option_terrain_level_4)})"
        else -> Res.getString(R.string.route_option_terrain)
    }

    /**
     * Has the same effect as assigning listener directly.
     */
    fun setOnValueChangedListener(listener: OnValueChangedListener<*>) {
        this.listener = listener
    }

    private fun getRoutePlanContext(): RouteProject {
        return project
    }

    /**
     * Needed before the obstacle-avoidance switch fires, because that handler reads project
     * through getRoutePlanContext.
     */
    fun setRoutePlanContext(routeContext: RouteProject) {
        this.project = routeContext
    }

    companion object {
        /**
         * Values for type; updateViews compares type only against these three.
         */
        const val TYPE_ALL = 0
        const val TYPE_SPEED = 1
        const val TYPE_HEIGHT = 2
    }
}
