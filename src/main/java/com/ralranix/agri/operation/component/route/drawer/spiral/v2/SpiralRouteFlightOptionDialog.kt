/*
 * Builds a bottom-sheet panel for editing the spiral-route options held in project.option, which
 * must be a SpiralRoute.Option. initView sets up five sliders, seeds them from the option and
 * writes each committed slider value back into the option. Every edit, whether from a slider, the
 * mode menu, the terrain-mode dialog or the climb-level sheet, calls the registered
 * OnValueChangedListener with (0, null) afterwards. The `type` field decides which option rows
 * updateViews reveals on each resume. Within the flight rows, updateModeViews swaps the speed and
 * rounds rows against the hover-time row according to spiralMode.
 */
package com.ralranix.agri.operation.component.route.drawer.spiral.v2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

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
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.drawer.BottomSeekAdapter
import com.ralranix.agri.operation.component.route.drawer.BottomSeekItem
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.TerrainRes
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import android.widget.TextView

class SpiralRouteFlightOptionDialog : BaseSheetDialog() {


    companion object {

        /**
         * Values for `type`: TYPE_FLIGHT shows the mode rows, TYPE_HEIGHT shows the terrain rows,
         * and TYPE_ALL reaches no branch in updateViews.
         */
        const val TYPE_ALL = 0
        const val TYPE_FLIGHT = 1
        const val TYPE_HEIGHT = 2


        /**
         * Joins the mode label, the matching number and a unit string. For example, spiralMode 0
         * with spiralRounds 3 gives the screw label, then "3", then operation_0228_119. Mode 1
         * uses spiralHoverTime instead, and any other mode gives an empty string.
         */
        fun getModeString(option: SpiralRoute.Option): String {
            return when (option.spiralMode) {
                0 -> {//Spiral
                    Res.getString(R.string.route_option_spiral_mode_screw) + option.spiralRounds + Res.getString(
                        R.string.operation_0228_119
                    )

                }
                1 -> {//Hover
                    Res.getString(R.string.route_option_spiral_mode_hover) + option.spiralHoverTime + Res.getString(
                        R.string.operation_0228_44
                    )
                }
                else -> ""
            }
        }

        /**
         * Returns only the label for a mode number, with no count attached. Modes other than 0 and
         * 1 give an empty string.
         */
        fun getModeString(mode: Int): String {
            return when (mode) {
                0 -> {//Spiral
                    Res.getString(R.string.route_option_spiral_mode_screw)
                }
                1 -> {//Hover
                    Res.getString(R.string.route_option_spiral_mode_hover)
                }
                else -> ""
            }
        }
    }

    /**
     * Must be assigned before the view is built. Every method here reads project.option, and most
     * of them cast it to SpiralRoute.Option, so an unset or differently typed option fails at the
     * first access.
     */
    lateinit var project: RouteProject

    /**
     * Receives onValueChangeCompleted(0, null) after each committed edit. It stays null until
     * setOnValueChangedListener is called, and the safe calls then skip notification.
     */
    private var listener: OnValueChangedListener<*>? = null

    /**
     * Read each time onResume runs, so a change takes effect on the next resume.
     */
    var type: Int = 0


    override fun getLayoutId(): Int = R.layout.operation_fragment_route_option_spiral_flight


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Turns off swipe-down dismissal. The flag is assigned before the base implementation
        // runs.
        isCancelOnSwipedDown = false
        super.onActivityCreated(savedInstanceState)
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        val option = project.option as SpiralRoute.Option
        requireView().findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        //height
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max = 12.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).min = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            // The option field changes only here, when the value is committed. onValueChanging is
            // left empty, so values passing by during a drag are never stored or reported.
            override fun onValueChanged(value: Double) {
                option.spiralMaxHeight = value
                listener?.onValueChangeCompleted(0, null)
            }

            override fun onValueChanging(value: Double) {}
            override fun onTextFormat(value: Double): String = FloatFormat.f1(value)
        })
        // The value is assigned after the listener is attached. Whether this assignment fires
        // onValueChanged depends on SeekBarAdvancedView.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value = option.spiralMaxHeight

        //delta height
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_terrain_height).max = 8.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_terrain_height).min = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_terrain_height).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_terrain_height).setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_terrain_height).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                option.spiralDeltaHeight = value
                listener?.onValueChangeCompleted(0, null)
            }

            override fun onValueChanging(value: Double) {
            }

            override fun onTextFormat(value: Double): String = FloatFormat.f1(value)
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_terrain_height).value = option.spiralDeltaHeight

        //Speed
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max = 5.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = 0.5
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setUnitText(SpeedUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                option.spiralSpeed = value
                listener?.onValueChangeCompleted(0, null)
            }

            override fun onValueChanging(value: Double) {
            }

            override fun onTextFormat(value: Double): String = FloatFormat.f1(value)
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.spiralSpeed

        //Rounds
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_round).max = 5.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_round).min = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_round).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_round).setUnitText(Res.getString(R.string.common_unit_round))
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_round).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                // Adding 0.5 before toInt() rounds to the nearest whole number instead of
                // truncating. For example, 2.9999 becomes 3.4999 and then 3, where a plain toInt()
                // would give 2.
                option.spiralRounds = (value + 0.5).toInt()
                listener?.onValueChangeCompleted(0, null)
            }

            override fun onValueChanging(value: Double) {
            }

            // f0 shows no decimal places, in line with the whole-number step of 1.0.
            override fun onTextFormat(value: Double): String = FloatFormat.f0(value)
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_round).value = option.spiralRounds.toDouble()

        //Hover time
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_time).max = 10.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_time).min = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_time).step = 1.0
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_time).setUnitText(resources.getString(R.string.operation_second_unit))
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_time).setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
            override fun onValueChanged(value: Double) {
                // Uses the same round-half-up conversion as rounds, so a slider value of 4.6
                // stores 5.
                option.spiralHoverTime = (value + 0.5).toInt()
                listener?.onValueChangeCompleted(0, null)
            }

            override fun onValueChanging(value: Double) {
            }

            override fun onTextFormat(value: Double): String = FloatFormat.f0(value)
        })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_time).value = option.spiralHoverTime.toDouble()


        //terrain mode
        requireView().findViewById<TextView>(R.id.tv_terrain_mode).text = option.terrain.mode.run {
            TerrainRes.getTerrainModeString(this)
        }

        //climb digital map level
        requireView().findViewById<TextView>(R.id.tv_terrain_digital_level).text = if (option.terrain.dsmClimbSpeed > 1.5) {
            Res.getString(R.string.high) + "(${option.terrain.dsmClimbSpeed})"
        } else if (option.terrain.dsmClimbSpeed > 1.0) {
            Res.getString(R.string.mid) + "(${option.terrain.dsmClimbSpeed})"
        } else {
            Res.getString(R.string.low) + "(${option.terrain.dsmClimbSpeed})"
        }

        requireView().findViewById<View>(R.id.opt_mode).setOnClickListener {
            showModeSheetMenuDialog(it.context)
        }

        // Shows the rows that match spiralMode at build time. updateViews hides those rows again
        // on resume and, for TYPE_FLIGHT only, calls this again.
        updateModeViews()
    }

    override fun onResume() {
        super.onResume()
        updateViews()
    }

    /**
     * First hides all eight option rows, then reveals only the rows for the current `type`. For
     * TYPE_ALL or any unlisted value, all eight stay hidden. The height slider row is not among
     * them, so its visibility comes from the layout.
     */
    private fun updateViews() {
        requireView().findViewById<View>(R.id.opt_mode).visibility = View.GONE
        requireView().findViewById<View>(R.id.opt_speed).visibility = View.GONE
        requireView().findViewById<View>(R.id.opt_round).visibility = View.GONE
        requireView().findViewById<View>(R.id.opt_time).visibility = View.GONE
        requireView().findViewById<View>(R.id.opt_terrain_height).visibility = View.GONE
        requireView().findViewById<View>(R.id.opt_plant_height).visibility = View.GONE
        requireView().findViewById<View>(R.id.opt_terrain_mode).visibility = View.GONE
        requireView().findViewById<View>(R.id.opt_terrain_dsm_level).visibility = View.GONE
        when (type) {
            TYPE_FLIGHT -> {
                requireView().findViewById<View>(R.id.opt_mode).visibility = View.VISIBLE
                // Decides whether the speed and rounds rows or the hover-time row appear under the
                // mode row.
                updateModeViews()
            }

            TYPE_HEIGHT -> {
                requireView().findViewById<View>(R.id.opt_terrain_height).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.opt_terrain_mode).visibility = View.VISIBLE
                val option = project.option as SpiralRoute.Option
                when (option.terrain.mode) {
                    // Any terrain mode outside 1..2 shows the plant-height row. Values inside that
                    // range fall through to the RADAR and DSM branches, and a value in range that
                    // matches neither constant shows no extra row.
                    !in 1..2 -> {
                        requireView().findViewById<View>(R.id.opt_plant_height).visibility = View.VISIBLE
                    }

                    RouteOption.TERRAIN_MODE_RADAR -> {
                        requireView().findViewById<View>(R.id.opt_plant_height).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.opt_terrain_dsm_level).visibility = View.GONE
                    }

                    RouteOption.TERRAIN_MODE_DSM -> {
                        requireView().findViewById<View>(R.id.opt_plant_height).visibility = View.GONE
                        requireView().findViewById<View>(R.id.opt_terrain_dsm_level).visibility = View.VISIBLE
                    }
                }
                // The terrain mode text is refreshed here because the terrain-mode dialog may have
                // changed it since initView.
                requireView().findViewById<TextView>(R.id.tv_terrain_mode).text = option.terrain.mode.run {
                    TerrainRes.getTerrainModeString(this)
                }
            }
        }

    }

    /**
     * Shows the views that belong to the current spiral mode
     */
    private fun updateModeViews() {
        val option = project.option as SpiralRoute.Option
        requireView().findViewById<TextView>(R.id.tv_mode).text = getModeString(option.spiralMode)
        // Mode 1 is hover and needs only a hover time. Every other value is treated as spiral and
        // shows the speed and rounds rows.
        if (option.spiralMode == 1) {
            requireView().findViewById<View>(R.id.opt_speed).visibility = View.GONE
            requireView().findViewById<View>(R.id.opt_round).visibility = View.GONE
            requireView().findViewById<View>(R.id.opt_time).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.opt_speed).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.opt_round).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.opt_time).visibility = View.GONE
        }
    }


    private fun showModeSheetMenuDialog(context: Context) {
        val option = project.option as SpiralRoute.Option
        val menu = BottomSheet.ofMenu(context)
        // Menu item ids 1 and 2 do not equal the mode values they set. The click handler maps id 1
        // to spiralMode 0 and id 2 to spiralMode 1.
        menu.addItem(
            TextBottomSheetItem(context, 1)
                .setTitle(resources.getString(R.string.operation_spiral))
        )
        menu.addItem(
            TextBottomSheetItem(context, 2)
                .setTitle(resources.getString(R.string.operation_hover))
        )
        menu.setOnItemClickListener {
            when (it.id) {
                1 -> {
                    option.spiralMode = 0
                }
                2 -> {
                    option.spiralMode = 1
                }
                else -> {
                    // An unknown id falls back to spiral mode 0.
                    option.spiralMode = 0
                }
            }
            // The rows are refreshed before the listener is told, so the sheet already reflects
            // the new mode when the change is reported.
            updateModeViews()
            listener?.onValueChangeCompleted(0, null)
        }
        menu.show()
    }


    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<*>) {
        this.listener = onValueChangedListener
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.opt_terrain_mode).setOnClickListener {
            val option = project.option
            val uav = project.uav
            // Asks the UAV's module manager whether module 1 meets version 1.84.0. The answer is
            // handed to the terrain dialog as its re-upload flag.
            val isNeedReUpload = uav.moduleManager.require(
                1,
                Version.toLong("1.84.0")
            )
            TerrainRes.showTerrainModeDialog(requireContext(), option, false, isNeedReUpload) {
                //update max height
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max = UavParams.getMaxHeight(uav, option.terrain.mode)
                option.height = requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value

                // Re-runs the visibility rules, because the plant-height and DSM-level rows depend
                // on the terrain mode.
                updateViews()

                //keep open dsm tracing
                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    option.start.terrainEnabled = true
                    option.goHome.terrainEnabled = true
                    KitUtil.showToast(resources.getString(R.string.operation_switch_dsm_tracing))
                } else {
                    option.start.terrainEnabled = false
                    option.goHome.terrainEnabled = false
                }
                listener?.onValueChangeCompleted(0, null)
            }
        }


        requireView().findViewById<View>(R.id.opt_terrain_dsm_level).setOnClickListener {
            showTerrainDsmClimbLevelDialog()
        }
    }

    /**
     * show climb level
     */
    private fun showTerrainDsmClimbLevelDialog() {
        val option = project.option as SpiralRoute.Option
        // context!! throws if the fragment is no longer attached when the DSM-level row is
        // clicked.
        val bottomSheetDialog = BottomSheetDialog(context!!)
        val data = ArrayList<BottomSeekItem>()
        val low = resources.getString(R.string.low)
        val mid = resources.getString(R.string.mid)
        val high = resources.getString(R.string.high)
        // The list positions 0, 1 and 2 are what the click handler maps to climb speeds 1.0, 1.5
        // and 2.0.
        data.add(BottomSeekItem(0, low, "", R.mipmap.ic_figure_sonar_level_1))
        data.add(BottomSeekItem(0, mid, "", R.mipmap.ic_figure_sonar_level_2))
        data.add(BottomSeekItem(0, high, "", R.mipmap.ic_figure_sonar_level_2))
        val adapter = BottomSeekAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val speed: Double
                val levelStr: String
                when (position) {
                    0 -> {
                        speed = 1.0
                        levelStr = low
                    }
                    1 -> {
                        speed = 1.5
                        levelStr = mid
                    }
                    2 -> {
                        speed = 2.0
                        levelStr = high
                    }
                    else -> {
                        speed = 1.5
                        levelStr = mid
                    }
                }
                // The option and the listener are only touched when the speed actually changes.
                // Picking the current level just closes the sheet.
                if (option.terrain.dsmClimbSpeed != speed) {
                    option.terrain.dsmClimbSpeed = speed
                    requireView().findViewById<TextView>(R.id.tv_terrain_digital_level).text = levelStr
                    listener?.onValueChangeCompleted(0, null)
                }
                bottomSheetDialog.dismiss()
            }
        }
        adapter.setNewData(data)
        val recyclerView = RecyclerView(context!!).apply {
            // -1 is MATCH_PARENT, so the list fills the bottom sheet in both directions.
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            layoutManager = LinearLayoutManager(context)
            // Removing the item animator turns off RecyclerView's change animations for this list.
            itemAnimator = null
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            this.adapter = adapter
        }
        bottomSheetDialog.setContentView(recyclerView)
        bottomSheetDialog.show()
    }
}
