/*
 * Edits the start segment of a route option: height, speed, terrain following, obstacle avoidance,
 * guide points and guide-height mode. Callers must assign uav and option before the view is built,
 * while map is looked up in onCreate. initView fills the widgets from option.start and the three
 * enable flags. initListener wires the widgets so that each change writes into option.start,
 * usually sets its dirty flag, and calls the registered listener. A cross overlay is kept on the
 * map while the fragment is resumed, and new guide points are taken from the current map centre.
 */
package com.ralranix.agri.operation.component.route.drawer

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay
import com.ralranix.agri.operation.base.model.uav.FCData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.BottomSheetList
import com.ralranix.agri.operation.view.menu.FigureTextBottomSheetItem
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

class StartOptionFragment : BaseFragment() {
    /**
     * Set through setStartChangedListener; while it is null, edits are still written into option
     * but nobody is notified.
     */
    private var listener: OnStartOptionChangedListener? = null

    /**
     * Both uav and option are lateinit and are read as soon as initView runs, so they must be
     * assigned before the view is created.
     */
    lateinit var uav: Uav
    lateinit var map: IMap

    lateinit var option: RouteOption

    /**
     * Upper bound on option.start.guidePoints, enforced by the add button and reflected by
     * updateAddAndRemove.
     */
    private val maxPointCount = AppProfileConst.MAX_GUIDE_POINT_COUNT

    /**
     * Read only in initView: when false, the terrain switch is forced off and disabled, and the
     * terrain mode row is hidden.
     */
    var terrainEnabled: Boolean = true
    /**
     * Read only in initView to show or hide the guide-height mode row.
     */
    var enableGuideHeightMode: Boolean = false
    /**
     * Read only in initView: when false, the obstacle-avoid switch is forced off and disabled.
     */
    var avoidEnable: Boolean = true
    //引导点与飞机的最大距离
    var maxDistance =  AppProfileConst.ROUTE_OPTION.GUIDEPOINT_MAX_DISTANCE

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_start
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map is resolved from the host activity's components under the key "map" and cast to
        // IMap, before any lifecycle or view code that uses it.
        map = Components.of(requireActivity())
            .require("map") { "No Map" } as IMap
        // isShow is a shared static flag, set here and cleared in onDestroy, so it reflects
        // whether an instance sits between those two callbacks.
        isShow = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isShow = false
    }

    override fun onPause() {
        super.onPause()
        // Removal uses the same simpleName key that add uses, and centerOverlay is cleared so that
        // onResume knows to create a fresh overlay.
        map.overlayManager.remove(ICrossOverlay::class.java.simpleName)
        centerOverlay = null
    }

    override fun onResume() {
        super.onResume()
        // Restores the cross overlay after onPause has removed it.
        if (centerOverlay == null) {
            // The null check keeps a resume that follows initView from adding a second overlay,
            // because initView has already set centerOverlay.
            centerOverlay =
                MapFactory.getInstance().createOverlay(map, ICrossOverlay::class.java)
            centerOverlay?.also {
                map.overlayManager.add(it, ICrossOverlay::class.java.simpleName)
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // First creation of the cross overlay, registered under the ICrossOverlay simpleName key
        // that onPause removes.
        centerOverlay =
            MapFactory.getInstance().createOverlay(map, ICrossOverlay::class.java)
        centerOverlay?.also {
            map.overlayManager.add(it, ICrossOverlay::class.java.simpleName)
        }

        // Shows the label for the stored mode; values other than 0 and 1 show the unknown string.
        requireView().findViewById<TextView>(R.id.opt_guide_height_mode_name).text =
            getGuideHeightModeString(option.start.guideHeightMode)

        (requireView().findViewById<FrameLayout>(R.id.opt_guide_height_mode)).apply {
            visibility = if (enableGuideHeightMode) View.VISIBLE else View.GONE
        }

        // The height range depends on the UAV, the terrain mode and whether start terrain
        // following is on, so it must be recomputed when any of these change.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).apply {
            max = UavParams.getMaxHeight(
                uav, option.terrain.mode, option.start.terrainEnabled
            )
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).apply {
            min = UavParams.getMinHeight(
                option.terrain.mode,
                option.start.terrainEnabled
            )
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).apply {
            step = .1
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).apply {
            setUnitText(LengthUnits.getDefault().symbol)
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).apply {
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {}

                // Only the final value is stored; onValueChanging is ignored, so dragging does not
                // notify the listener until the drag settles.
                override fun onValueChanged(value: Double) {
                    option.start.dirty = true
                    option.start.height = value
                    listener?.onStartOptionChanged()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }
            })
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).apply {
            value = option.start.height
        }

        // The speed maximum is derived from the UAV and the whole route option, not only its start
        // segment.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).apply {
            max = UavParams.getStartMaxSpeed(uav, option)
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).run {
            min = UavParams.getMinSpeed()
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).apply {
            step = .1
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).apply {
            setUnitText(SpeedUnits.getDefault().symbol)
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).apply {
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {}

                override fun onValueChanged(value: Double) {
                    option.start.dirty = true
                    option.start.speed = value
                    listener?.onStartOptionChanged()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }
            })
        }
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).apply {
            value = option.start.speed
        }

        // Turning terrain off here also sets the switch to unchecked without touching
        // option.start.terrainEnabled, so the stored value can differ from what the switch shows.
        if (terrainEnabled) {
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).apply {
                isChecked = option.start.terrainEnabled
            }
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).apply {
                isEnabled = true
            }
            requireView().findViewById<FrameLayout>(R.id.opt_terrain_mode).apply {
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).apply {
                isChecked = false
            }
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).apply {
                isEnabled = false
            }
            requireView().findViewById<FrameLayout>(R.id.opt_terrain_mode).apply {
                visibility = View.GONE
            }
        }
        // Same pattern as the terrain switch: when avoidEnable is false, the switch shows
        // unchecked, but option.start.autoObstacleAvoid keeps its stored value.
        if (avoidEnable) {
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).apply {
                isChecked = option.start.autoObstacleAvoid
            }
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).apply {
                isEnabled = true
            }
        } else {
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).apply {
                isChecked = false
            }
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).apply {
                isEnabled = false
            }
        }
        (requireView().findViewById<FrameLayout>(R.id.opt_auto_obstacle_avoid)).apply {
            visibility = View.GONE
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener { close() }
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).apply {
            setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // The parameter shadows the terrainEnabled field; it is the new switch state, not
                // the fragment-wide flag.
                override fun onCheckedChanged(button: CompoundButton?, terrainEnabled: Boolean) {
                    option.start.dirty = true
                    option.start.terrainEnabled = terrainEnabled
                    requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).apply {
                        // The height maximum depends on terrainEnabled, so it is recomputed first,
                        // and then the seekbar's current value is copied back so that the stored
                        // height matches the seekbar after its range changes.
                        max = UavParams.getMaxHeight(
                            uav,
                            option.terrain.mode,
                            option.start.terrainEnabled
                        )
                    }
                    option.start.height =
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value
                    listener?.onStartOptionChanged()
                }

            })
        }
        requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).apply {
            setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    button: CompoundButton?,
                    autoObstacleAvoid: Boolean
                ) {
                    option.start.dirty = true
                    option.start.autoObstacleAvoid = autoObstacleAvoid
                    listener?.onStartOptionChanged()
                }

            })
        }

        requireView().findViewById<Button>(R.id.btn_guide_add).apply {
            setOnClickListener {
                // The cap is checked before the distance so the toast reports the limit, formatted
                // into operation_0228_117.
                if (option.start.guidePoints.size >= maxPointCount) {
                    KitUtil.showToast(Res.getString(R.string.operation_0228_117, maxPointCount))
                    return@setOnClickListener
                }
                val center = map.center
                val fcData: FCData = uav.fcData
                // The distance is measured from the UAV's flight-controller position to the map
                // centre, where the new guide point will go.
                val distanceTo = SphericalUtil.computeDistanceBetween(
                    LatLng(fcData.latitude, fcData.longitude), center
                )
                // Points farther than maxDistance are rejected. For example, with maxDistance 100
                // and a distance of 150.3, both numbers go into the toast through FloatFormat.f1
                // and nothing is added.
                if (distanceTo <= maxDistance) {
                    if (option.start.guidePoints.size < maxPointCount) {
                        // The point is built as a new LatLng from the centre's latitude and
                        // longitude, rather than storing the map.center object itself.
                        option.start.guidePoints.add(LatLng(center.latitude, center.longitude))
                    }
                    updateAddAndRemove()
                    listener?.onStartOptionChanged()
                } else {
                    KitUtil.showToast(
                        Res.getString(
                            R.string.option_guidepoint_condition,
                            FloatFormat.f1(maxDistance),FloatFormat.f1(distanceTo)
                        )
                    )
                }
            }
        }
        requireView().findViewById<Button>(R.id.btn_guide_remove).apply {
            setOnClickListener {
                // Points are removed last-in-first-out, and an empty list is a no-op with no
                // notification.
                if (option.start.guidePoints.size == 0) return@setOnClickListener
                if (option.start.guidePoints.size > 0) option.start.guidePoints.removeAt(option.start.guidePoints.size - 1)

                updateAddAndRemove()
                listener?.onStartOptionChanged()
            }
        }
        requireView().findViewById<FrameLayout>(R.id.opt_guide_height_mode).apply {
            setOnClickListener {
                val context = requireContext()
                // Item ids 1 and 2 stand for guideHeightMode 0 and 1. The check uses mode+1 and
                // the selection stores id-1; for example, stored mode 1 checks item 2, and picking
                // item 1 stores 0.
                BottomSheet.ofList(context).run {
                    setTitle(R.string.option_guidepoint_start_height_mode_title)
                    setBottomSheetHeight(context.resources.getDimensionPixelSize(R.dimen.operation_dimen_bottom_sheet_height_2x))
                    addItem(
                        FigureTextBottomSheetItem(
                            context,
                            1,
                            R.string.option_guidepoint_start_height_mode_a,
                            R.string.option_guidepoint_start_height_mode_a_desc,
                            R.mipmap.ic_figure_guide_point_start_height_mode_0
                        )
                    )
                    addItem(
                        FigureTextBottomSheetItem(
                            context,
                            2,
                            R.string.option_guidepoint_start_height_mode_b,
                            R.string.option_guidepoint_start_height_mode_b_desc,
                            R.mipmap.ic_figure_guide_point_start_height_mode_1
                        )
                    )
                    setChecked(option.start.guideHeightMode + 1, true)
                    setOnSelectionChangedListener(object :
                        BottomSheetList.OnSelectionChangedListener {
                        override fun onSelectionChanged(list: List<BottomSheetItem>) {
                            // An empty selection leaves the mode unchanged; otherwise only the
                            // first selected item is used.
                            if (list.isEmpty()) {
                                return
                            }
                            val item: BottomSheetItem = list[0]
                            // Unlike the other handlers, changing the height mode does not set
                            // option.start.dirty, although the listener is still notified.
                            option.start.guideHeightMode = item.id - 1
                            requireView().findViewById<TextView>(R.id.opt_guide_height_mode_name).text =
                                getGuideHeightModeString(option.start.guideHeightMode)

                            listener?.onStartOptionChanged()
                        }
                    })
                }.show()
            }
        }
    }

    /**
     * Add is enabled while the count is below maxPointCount and remove while any point exists.
     * This runs only from the add and remove handlers, so until the first click the buttons keep
     * their layout state.
     */
    private fun updateAddAndRemove() {
        requireView().findViewById<Button>(R.id.btn_guide_add).apply {
            isEnabled = option.start.guidePoints.size < maxPointCount
        }
        requireView().findViewById<Button>(R.id.btn_guide_remove).apply {
            isEnabled = option.start.guidePoints.size > 0
        }
    }

    /**
     * Holds the cross overlay between initView or onResume and onPause; null means it is not on
     * the map.
     */
    private var centerOverlay: IMapOverlay? = null

    companion object {
        /**
         * Shared by every instance, so two live instances would overwrite each other's state.
         */
        var isShow = false
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda to setStartChangedListener.
     */
    fun interface OnStartOptionChangedListener {
        fun onStartOptionChanged()
    }

    /**
     * Maps guideHeightMode 0 and 1 to their labels; any other value gives the unknown string.
     */
    fun getGuideHeightModeString(mode: Int): String {
        return when (mode) {
            0 -> Res.getString(R.string.option_guidepoint_start_height_mode_a)
            1 -> Res.getString(R.string.option_guidepoint_start_height_mode_b)
            else -> {
                Res.getString(R.string.unknown)
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setStartChangedListener(startChangedListener: OnStartOptionChangedListener) {
        listener = startChangedListener
    }
}
