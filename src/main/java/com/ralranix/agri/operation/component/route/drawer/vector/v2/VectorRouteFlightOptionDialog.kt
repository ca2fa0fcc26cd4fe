/*
 * Shows a bottom sheet of flight settings for a vector route and writes each edit straight into
 * the route option held by routeContext. Seek bars edit speed and height, switches edit obstacle
 * avoidance and height protection, and tappable rows open a terrain mode picker plus two
 * bottom-sheet lists for radar sensitivity and DSM climb speed. After each edit that the code
 * stores, the optional OnValueChangedListener is called with onValueChangeCompleted(0, null). On
 * every resume, updateViews hides all rows and then shows only those allowed by type, the terrain
 * mode and the firmware of the UAV's module 1.
 */
package com.ralranix.agri.operation.component.route.drawer.vector.v2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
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
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.drawer.BottomSeekAdapter
import com.ralranix.agri.operation.component.route.drawer.BottomSeekItem
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.TerrainRes
import com.ralranix.agri.operation.component.route.route.RouteOptionCorrector
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

class VectorRouteFlightOptionDialog : BaseSheetDialog() {

    /**
     * Supplies the UAV, the route option and the limit used for speed correction. The uav and
     * option getters read through it on every access, so it must be assigned before initView runs
     * or the first access throws.
     */
    lateinit var routeContext: RouteProject
    /**
     * Optional; when it is null, edits still land in the option but no one is notified.
     */
    private var onValueChangedListener: OnValueChangedListener<*>? = null

    /**
     * Values for type; any other value leaves every row hidden after updateViews.
     */
    companion object {
        const val TYPE_ALL = 0
        const val TYPE_SPEED = 1
        const val TYPE_HEIGHT = 2
    }

    /**
     * This is read on every onResume. TYPE_ALL shows the rows of both TYPE_SPEED and TYPE_HEIGHT.
     */
    var type = TYPE_ALL
    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<*>) {
        this.onValueChangedListener = onValueChangedListener
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_vector_flight
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The maximum speed is computed from the option itself, so it is recomputed when obstacle
        // avoidance changes. The bar moves in 0.1 steps and shows one decimal through
        // FloatFormat.f1.
        view.findViewById<SeekBarAdvancedView>(R.id.sb_speed).max = UavParams.getMaxSpeed(option)
        view.findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = UavParams.getMinSpeed()
        view.findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        view.findViewById<SeekBarAdvancedView>(R.id.sb_speed).setUnitText(SpeedUnits.getDefault().symbol)
        view.findViewById<SeekBarAdvancedView>(R.id.sb_speed).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            // Nothing is written here; the option changes only in onValueChanged.
            override fun onValueChanging(value: Double) {

            }

            override fun onValueChanged(value: Double) {
                // Example: choosing 2.5 clears sprayOpenAll. Moving back to 1.5 later does not set
                // it again, because this line only ever ANDs the flag.
                option.speed = value
                // Spraying with all nozzles open stays on only at speeds up to 2.0
                option.sprayOpenAll = option.sprayOpenAll and (option.speed <= 2.0)
                onValueChangedListener?.onValueChangeCompleted(0, null)
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        view.findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.speed

        val autoObstacleAvoidSWC = view.findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid)
        autoObstacleAvoidSWC.isChecked = option.autoObstacleAvoid

        // Both height limits depend on the terrain mode, and the maximum also depends on the UAV.
        // When the mode changes later, only the maximum is refreshed.
        view.findViewById<SeekBarAdvancedView>(R.id.sb_height).max = UavParams.getMaxHeight(uav, option.terrain.mode)
        view.findViewById<SeekBarAdvancedView>(R.id.sb_height).min = UavParams.getMinHeight(option.terrain.mode)
        view.findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.1
        view.findViewById<SeekBarAdvancedView>(R.id.sb_height).setUnitText(LengthUnits.getDefault().symbol)
        view.findViewById<SeekBarAdvancedView>(R.id.sb_height).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanging(value: Double) {

            }

            override fun onValueChanged(value: Double) {
                option.height = value
                onValueChangedListener?.onValueChangeCompleted(0, null)
            }

            override fun onTextFormat(value: Double): String {
                return FloatFormat.f1(value)
            }
        })
        view.findViewById<SeekBarAdvancedView>(R.id.sb_height).value = option.height

        view.findViewById<TextView>(R.id.tv_terrain_mode).text = TerrainRes.getTerrainModeString(option.terrain.mode)
        view.findViewById<TextView>(R.id.tv_terrain_level).text = getSonarLevelString(option.terrain.radarLevel)
        // Sorts dsmClimbSpeed into bands with strict thresholds and appends the raw number. For
        // example, 2.0 gives high(2.0), 1.5 gives mid(1.5), and 1.0 or anything lower gives
        // low(1.0).
        view.findViewById<TextView>(R.id.tv_terrain_digital_level).text = run {
            when {
                option.terrain.dsmClimbSpeed > 1.5 ->
                    "${Res.getString(R.string.high)}(${option.terrain.dsmClimbSpeed})"

                option.terrain.dsmClimbSpeed > 1.0 ->
                    "${Res.getString(R.string.mid)}(${option.terrain.dsmClimbSpeed})"

                else ->
                    "${Res.getString(R.string.low)}(${option.terrain.dsmClimbSpeed})"
            }
        }
        view.findViewById<SwitchCompat>(R.id.sw_height_protection).isChecked = option.heightProtectionEnabled
        // Set after the assignment above, so that does not notify.
        view.findViewById<SwitchCompat>(R.id.sw_height_protection).setOnCheckedChangeListener { _, _ ->
            option.heightProtectionEnabled = view.findViewById<SwitchCompat>(R.id.sw_height_protection).isChecked
            onValueChangedListener?.onValueChangeCompleted(0, null)
        }
    }

    override fun initListener() {
        super.initListener()
        // Every handler here dereferences view with !!, so the dialog's view must exist when the
        // handler runs.
        view!!.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<FrameLayout>(R.id.opt_terrain_mode).setOnClickListener {
            // Evaluated on each click, so the module 1 check against 1.84.0 reflects the module
            // present when the picker opens. It is passed to the picker together with the negation
            // of useAltitude.
            val checkFeatureAvailable = uav.moduleManager.require(1, Version.toLong("1.84.0"))
            TerrainRes.showTerrainModeDialog(requireContext(), option, !option.useAltitude, checkFeatureAvailable) { _ ->
                view!!.findViewById<SeekBarAdvancedView>(R.id.sb_height).max = UavParams.getMaxHeight(uav, option.terrain.mode)
                // After the maximum changes, the bar's current value is copied back so that
                // option.height matches whatever the bar now holds.
                option.height = view!!.findViewById<SeekBarAdvancedView>(R.id.sb_height).value
                // Refreshes row visibility for the new mode; for example, switching to DSM hides
                // the radar level row and shows the DSM level row.
                updateViews()
                // DSM tracing also turns on terrain following for take-off and return home
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    option.start.terrainEnabled = true
                    option.goHome.terrainEnabled = true
                    KitUtil.showToast(resources.getString(R.string.operation_switch_dsm_tracing))
                }
                onValueChangedListener?.onValueChangeCompleted(0, null)
            }
        }
        view!!.findViewById<FrameLayout>(R.id.opt_terrain_radar_level).setOnClickListener {
            showDialog()
        }
        view!!.findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).setOnClickListener {
            showTerrainDsmClimbLevelDialog()
        }
        // Obstacle avoidance changes the allowed speed. The speed is first corrected against
        // routeContext.limit, and then the bar's maximum and value are reset from the option,
        // which now holds the new switch state.
        view!!.findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).setOnCheckedChangeListener { _, isChecked ->
            option.autoObstacleAvoid = isChecked
            RouteOptionCorrector.correctSpeed(uav, option, routeContext.limit)
            view!!.findViewById<SeekBarAdvancedView>(R.id.sb_speed).max = UavParams.getMaxSpeed(option)
            view!!.findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.speed
            onValueChangedListener?.onValueChangeCompleted(0, null)
        }
    }

    override fun onResume() {
        super.onResume()
        updateViews()
    }

    /**
     * Hides all seven rows first, so a row shown for an earlier type or terrain mode cannot stay
     * visible. It then reveals the rows that type allows; for example, TYPE_SPEED shows only the
     * speed and obstacle avoidance rows.
     */
    private fun updateViews() {
        view!!.findViewById<ConstraintLayout>(R.id.opt_speed).isVisible = false
        view!!.findViewById<FrameLayout>(R.id.opt_auto_obstacle_avoid).isVisible = false
        view!!.findViewById<ConstraintLayout>(R.id.opt_height).isVisible = false
        view!!.findViewById<FrameLayout>(R.id.opt_terrain_mode).isVisible = false
        view!!.findViewById<FrameLayout>(R.id.opt_terrain_radar_level).isVisible = false
        view!!.findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).isVisible = false
        view!!.findViewById<FrameLayout>(R.id.opt_height_protection).isVisible = false
        if (type == TYPE_SPEED || type == TYPE_ALL) {
            view!!.findViewById<ConstraintLayout>(R.id.opt_speed).isVisible = true
            view!!.findViewById<FrameLayout>(R.id.opt_auto_obstacle_avoid).isVisible = true
        }
        if (type == TYPE_HEIGHT || type == TYPE_ALL) {
            view!!.findViewById<ConstraintLayout>(R.id.opt_height).isVisible = true
            view!!.findViewById<FrameLayout>(R.id.opt_terrain_mode).isVisible = true
            // Terrain modes other than radar and DSM match no branch, so both level rows stay
            // hidden from the reset above.
            when (option.terrain.mode) {
                RouteOption.TERRAIN_MODE_RADAR -> {
                    view!!.findViewById<FrameLayout>(R.id.opt_terrain_radar_level).isVisible = true
                    view!!.findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).isVisible = false
                }

                RouteOption.TERRAIN_MODE_DSM -> {
                    view!!.findViewById<FrameLayout>(R.id.opt_terrain_radar_level).isVisible = false
                    view!!.findViewById<FrameLayout>(R.id.opt_terrain_dsm_level).isVisible = true
                }
            }
            // Height protection needs module 1 firmware 1.82.0 or newer
            val info = uav.moduleManager.find(1)
            // When module 1 is not found, info is null and the row stays hidden.
            view!!.findViewById<FrameLayout>(R.id.opt_height_protection).isVisible = info != null && info.firmwareVersion >= Version.toLong("1.82.0")
        }
        // Runs whatever type is, so the mode label stays current after the picker changes the
        // mode.
        view!!.findViewById<TextView>(R.id.tv_terrain_mode).text = TerrainRes.getTerrainModeString(option.terrain.mode)
    }


    /**
     * Both getters read routeContext on every access. Because option is a cast, a routeContext
     * whose option is not a VectorRoute.Option throws ClassCastException as soon as option is
     * used.
     */
    private val uav: Uav
        get() = routeContext.uav
    private val option: VectorRoute.Option
        get() = routeContext.option as VectorRoute.Option

    /**
     * Lists three climb levels and maps the chosen row to a climb speed of 1.0, 1.5 or 2.0. The
     * thresholds in initView label these values low, mid and high.
     */
    private fun showTerrainDsmClimbLevelDialog() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val data: MutableList<BottomSeekItem> = ArrayList()
        data.add(BottomSeekItem(0, Res.getString(R.string.low), "", R.mipmap.ic_figure_sonar_level_1))
        data.add(BottomSeekItem(0, Res.getString(R.string.mid), "", R.mipmap.ic_figure_sonar_level_2))
        data.add(BottomSeekItem(0, Res.getString(R.string.high), "", R.mipmap.ic_figure_sonar_level_2))
        val bottomSeekAdapter = BottomSeekAdapter()
        bottomSeekAdapter.setOnItemClickListener { _, _, position ->
            var level: Double
            var levelName: String

            when (position) {
                0 -> {
                    level = 1.0
                    levelName = Res.getString(R.string.low)
                }
                1 -> {
                    level = 1.5
                    levelName = Res.getString(R.string.mid)
                }
                2 -> {
                    level = 2.0
                    levelName = Res.getString(R.string.high)
                }
                else -> {
                    level = 1.5
                    levelName = Res.getString(R.string.mid)
                }
            }
            // Stores and reports only a real change; picking the current level just closes the
            // sheet. The label written here is the bare level name, without the number that
            // initView appends.
            if (option.terrain.dsmClimbSpeed != level) {
                option.terrain.dsmClimbSpeed = level
                view!!.findViewById<TextView>(R.id.tv_terrain_digital_level).text = levelName
                onValueChangedListener?.onValueChangeCompleted(0, null)
            }
            bottomSheetDialog.dismiss()
        }
        bottomSeekAdapter.setNewData(data)
        // The sheet's content is a full-size RecyclerView built in code, with item animations off
        // and vertical dividers between rows.
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL, OperationRes.getColor(R.color.base_color_divider)))
        recyclerView.adapter = bottomSeekAdapter
        bottomSheetDialog.setContentView(recyclerView)
        bottomSheetDialog.show()
    }


    /**
     * Offers four terrain sensitivity rows. Row positions 0 to 3 become radarLevel 1 to 4, and any
     * other position falls back to 2.
     */
    private fun showDialog() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val data: MutableList<BottomSeekItem> = ArrayList()
        data.add(BottomSeekItem(0, Res.getString(R.string.terrain_sensitivity_low),
            Res.getString(R.string.terrain_sensitivity_low_desc),
            R.mipmap.ic_figure_sonar_level_1))
        data.add(BottomSeekItem(0, Res.getString(R.string.terrain_sensitivity_mid),
            Res.getString(R.string.terrain_sensitivity_mid_desc),
            R.mipmap.ic_figure_sonar_level_2))
        data.add(BottomSeekItem(0, Res.getString(R.string.terrain_sensitivity_hi),
            Res.getString(R.string.terrain_sensitivity_hi_desc),
            R.mipmap.ic_figure_sonar_level_2))
        data.add(BottomSeekItem(0, Res.getString(R.string.terrain_sensitivity_high_crop),
            Res.getString(R.string.terrain_sensitivity_high_crop_desc),
            R.mipmap.ic_figure_sonar_level_4))
        val bottomSeekAdapter = BottomSeekAdapter()
        bottomSeekAdapter.setOnItemClickListener { _, _, position ->
            val level = when (position) {
                0 -> {
                    1
                }

                1 -> {
                    2
                }

                2 -> {
                    3
                }

                3 -> {
                    4
                }

                else -> {
                    2
                }
            }
            // Skips writing and notifying when the level is unchanged; for example, with
            // radarLevel at 3, picking the third row only closes the sheet.
            if (option.terrain.radarLevel != level) {
                option.terrain.radarLevel = level
                view!!.findViewById<TextView>(R.id.tv_terrain_level).text = getSonarLevelString(level)
                onValueChangedListener?.onValueChangeCompleted(0, null)
            }
            bottomSheetDialog.dismiss()
        }
        bottomSeekAdapter.setNewData(data)
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(
            context,
            LinearLayout.VERTICAL,
            resources.getColor(R.color.operation_color_divider)))
        // Unlike the climb-level sheet, this adapter is attached with bindToRecyclerView rather
        // than by assigning recyclerView.adapter.
        bottomSeekAdapter.bindToRecyclerView(recyclerView)
        bottomSheetDialog.setContentView(recyclerView)
        bottomSheetDialog.show()
    }

    /**
     * Turns a radarLevel of 1 to 4 into the terrain label followed by low, mid, high or the fourth
     * level's name in brackets. Any other value, such as 0, shows unknown.
     */
    private fun getSonarLevelString(level: Int): String {
        return when (level) {
            1 -> {
                "${Res.getString(R.string.route_option_terrain)}(${Res.getString(R.string.low)})"
            }

            2 -> {
                "${Res.getString(R.string.route_option_terrain)}(${Res.getString(R.string.mid)})"
            }

            3 -> {
                "${Res.getString(R.string.route_option_terrain)}(${Res.getString(R.string.high)})"
            }

            4 -> {
                "${Res.getString(R.string.route_option_terrain)}(${Res.getString(R.string.route_option_terrain_level_4)})"
            }

            else -> {
                "${Res.getString(R.string.route_option_terrain)}(${Res.getString(R.string.unknown)})"
            }
        }
    }
}
