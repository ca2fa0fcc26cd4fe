/*
 * Edits the return-home settings of a route option: height, speed, terrain following, obstacle
 * avoidance, home point, guide-height mode and a list of guide points. The host must assign
 * `option` and `uav` before the view is built, and may assign `land` and the feature flags,
 * because `initView` and `onResume` read them directly. Every user change is written straight into
 * `option.goHome` and then reported through the single change listener. A cross overlay stays on
 * the map only while the fragment is resumed. Guide points are taken from the map centre and
 * checked against the land's obstacles and the UAV's current position.
 */
package com.ralranix.agri.operation.component.route.drawer

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay
import com.ralranix.agri.operation.base.model.route.HomePointTarget
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.util.HomePointUtil
import com.ralranix.agri.operation.component.uav.mission.HomePointBottomSheetDialog
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.BottomSheetList
import com.ralranix.agri.operation.view.menu.FigureTextBottomSheetItem
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

/**
 * 航线 - 全局 - 返航参数
 */
class GoHomeOptionFragment : BaseFragment() {

    /**
     * Null while paused. `onResume` uses that null to know it must create and add a new overlay.
     */
    private var centerOverlay: ICrossOverlay? = null
    /**
     * Filled only inside the `try` block of `onResume`. If that block fails before assignment it
     * stays uninitialised, so the home-point click handler checks `isInitialized` first.
     */
    private lateinit var homePoints: List<HomePointTarget>
    /**
     * When false, `initView` forces the terrain switch off, disables it and hides the terrain-mode
     * row, whatever `option.goHome.terrainEnabled` holds.
     */
    var terrainEnabled = false
    /**
     * Controls only whether the guide-height-mode row is visible. The mode value itself is still
     * shown and stored.
     */
    var enableGuideHeightMode = false

    /**
     * Largest distance allowed between the UAV's reported position and a new guide point, compared
     * against `SphericalUtil.computeDistanceBetween`.
     */
    var maxDistance = AppProfileConst.ROUTE_OPTION.GUIDEPOINT_MAX_DISTANCE // 导航点最大距离
    /**
     * When false, the obstacle-avoid switch is forced off and disabled. The row holding it is
     * hidden at the end of `initView` in every case.
     */
    var avoidEnable = true

    /**
     * Edited in place; the listener is only told that something changed, not what.
     */
    lateinit var option: RouteOption
    /**
     * Optional. Without a land, `addGuidPoint` adds nothing and home points are computed with a
     * null list.
     */
    var land: ILand? = null
    lateinit var uav: Uav
    /**
     * Resolved in `onCreate`, so it is ready before `initView` and the lifecycle callbacks use it.
     */
    lateinit var map: IMap
    private var listener: OnGoHomeOptionChangedListener? = null

    /**
     * Shared by all instances: set true in `onCreate` and false in `onDestroy`, letting other code
     * tell whether this screen currently exists.
     */
    companion object {
        var isShow: Boolean = false
    }

    /**
     * Upper bound on `option.goHome.guidePoints.size`, enforced by `addGuidPoint` and reflected in
     * the add button's enabled state.
     */
    private val MAX_GUIDE_POINT = AppProfileConst.MAX_GUIDE_POINT_COUNT

    override fun getLayoutId(): Int = R.layout.operation_fragment_route_option_gohome

    /**
     * Fails with `IllegalArgumentException` if the activity's components hold no map under the key
     * "map".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isShow = true
        map = (Components.of(requireActivity()).get("map") as IMap?)
                ?: throw IllegalArgumentException("No Map")
    }

    override fun onDestroy() {
        super.onDestroy()
        isShow = false
    }

    override fun onResume() {
        super.onResume()
        // Restores the cross overlay after onPause has removed it.
        if (centerOverlay == null) {
            centerOverlay = MapFactory.getInstance().createOverlay(map, ICrossOverlay::class.java)
            centerOverlay?.also { map.overlayManager.add(it, ICrossOverlay::class.java.simpleName) }
        }
        // Any exception here is caught and ignored, leaving the home-point label unchanged.
        // Examples: an empty home-point list makes the index-0 lookup throw, and an unset `uav` or
        // `option` throws on first access.
        try {
            val point = LatLng(uav.fcData.latitude, uav.fcData.longitude)
            // Rebuilt on every resume from the UAV's current position and the land's home points,
            // so the list can change between visits.
            homePoints = HomePointUtil.getHomePoints(point, land?.homepoints)
            // Resets a stale selection. For example, index 3 with only 2 home points becomes 0.
            if (option.goHome.index < 0 || option.goHome.index >= homePoints.size) {
                option.goHome.index = 0
            }
            requireView().findViewById<TextView>(R.id.opt_home_point_name).text =
                    homePoints[option.goHome.index].name
        } catch (e: Exception) {
        }
    }

    /**
     * Removes the overlay by the same simple-name key used when adding it. Nulling the field makes
     * the next `onResume` create a fresh one.
     */
    override fun onPause() {
        super.onPause()
        map.overlayManager.remove(ICrossOverlay::class.java.simpleName)
        map.invalidate()
        centerOverlay = null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // `createOverlay` may return null; in that case nothing is added and `onPause` later
        // removes the key without effect.
        val overlay = MapFactory.getInstance().createOverlay(map, ICrossOverlay::class.java);
        centerOverlay = overlay;
        if (overlay != null) {
            map.overlayManager.add(overlay, ICrossOverlay::class.java.simpleName);
        }
        requireView().findViewById<TextView>(R.id.opt_guide_height_mode_name).text =
                getGuideHeightModeString(option.goHome.guideHeightMode)
        requireView().findViewById<FrameLayout>(R.id.opt_guide_height_mode).visibility =
                if (enableGuideHeightMode) View.VISIBLE else View.GONE

        // Height bounds depend on both the route's terrain mode and the go-home terrain flag. The
        // terrain switch listener recomputes the maximum when the flag changes.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                .max = UavParams.getMaxHeight(uav, option.terrain.mode, option.goHome.terrainEnabled)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                .min = UavParams.getMinHeight(option.terrain.mode, option.goHome.terrainEnabled)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                .setUnitText(LengthUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f1(value)
                    }

                    // Marks the go-home settings dirty, stores the final height and notifies.
                    // `onValueChanging` is empty, so intermediate drag values never reach
                    // `option`.
                    override fun onValueChanged(value: Double) {
                        option.goHome.dirty = true
                        option.goHome.height = value
                        listener?.onGoHomeOptionChanged()
                    }

                    override fun onValueChanging(value: Double) {

                    }
                })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value = option.goHome.height

        // Maximum return speed is derived from the UAV and the whole route option, not just the
        // go-home part.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
                .max = UavParams.getGoHomeMaxSpeed(uav, option)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = UavParams.getMinSpeed()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
                .setUnitText(SpeedUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
                .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f1(value)
                    }

                    // Same flow as height: set dirty, store speed, notify.
                    override fun onValueChanged(value: Double) {
                        option.goHome.dirty = true
                        option.goHome.speed = value
                        listener?.onGoHomeOptionChanged()
                    }

                    override fun onValueChanging(value: Double) {

                    }
                })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.goHome.speed

        if (terrainEnabled) {
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isChecked = option.goHome.terrainEnabled
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isEnabled = true
            requireView().findViewById<FrameLayout>(R.id.opt_terrain_mode).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isChecked = false
            requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.opt_terrain_mode).visibility = View.GONE
        }
        if (avoidEnable) {
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).isChecked = option.goHome.autoObstacleAvoid
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).isEnabled = true
        } else {
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).isChecked = false
            requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).isEnabled = false
        }
        // The obstacle-avoid row is hidden regardless of `avoidEnable`. The switch inside is still
        // configured above.
        requireView().findViewById<FrameLayout>(R.id.opt_auto_obstacle_avoid).visibility = View.GONE
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            close()
        }
        // Opens a picker preloaded with the current list and selection. Does nothing until
        // `onResume` has filled `homePoints`.
        requireView().findViewById<FrameLayout>(R.id.opt_home_point).setOnClickListener {
            if (!::homePoints.isInitialized) return@setOnClickListener
            val dialog = HomePointBottomSheetDialog()
            dialog.homePoints = homePoints as MutableList<HomePointTarget>
            dialog.selectedIndex = option.goHome.index
            dialog.setGoHomeChangedListener(object : HomePointBottomSheetDialog.OnHomePointSelectedListener {
                override fun onHomePointSelected(index: Int, homepoint: HomePointTarget) {
                    option.goHome.index = index
                    option.goHome.homeName = homepoint.name
                    // Selecting index 0 stores zero latitude and longitude. Any other index copies
                    // the chosen point's coordinates into `option.goHome.homePoint`.
                    if (index == 0) {
                        option.goHome.homePoint.latitude = 0.0
                        option.goHome.homePoint.longitude = 0.0
                    } else {
                        option.goHome.homePoint.latitude = homepoint.latitude
                        option.goHome.homePoint.longitude = homepoint.longitude
                    }
                    requireView().findViewById<TextView>(R.id.opt_home_point_name).text = homepoint.name
                    listener?.onGoHomeOptionChanged()
                }
            })
            dialog.show(childFragmentManager)
        }
        // Toggling terrain changes the allowed maximum height. The bar's current value is then
        // copied into `option.goHome.height` so the option matches what the bar shows.
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).setOnCheckedChangeListener { buttonView, isChecked ->
            option.goHome.dirty = true
            // 贴地开关
            option.goHome.terrainEnabled = isChecked
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).max = UavParams.getMaxHeight(uav, option.terrain.mode, option.goHome.terrainEnabled)
            option.goHome.height = requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value
            listener?.onGoHomeOptionChanged()
        }
        // Only updates the flag and notifies. Height and speed bounds are unaffected.
        requireView().findViewById<SwitchCompat>(R.id.sw_auto_obstacle_avoid).setOnCheckedChangeListener { buttonView, isChecked ->
            option.goHome.dirty = true
            // 自动壁障开关
            option.goHome.autoObstacleAvoid = isChecked
            listener?.onGoHomeOptionChanged()
        }

        // ======================= 导航点相关操作=======================
        requireView().findViewById<Button>(R.id.btn_guide_add).setOnClickListener {
            addGuidPoint()
        }
        requireView().findViewById<Button>(R.id.btn_guide_remove).setOnClickListener {
            removeGuidPoint()
        }
        // Sheet item ids are the stored mode plus one. For example, mode 1 pre-checks item 2, and
        // picking item 1 stores mode 0.
        requireView().findViewById<FrameLayout>(R.id.opt_guide_height_mode).setOnClickListener {
            BottomSheet.ofList(context)
                    .setTitle(Res.getString(R.string.option_guidepoint_gohome_height_mode_title))
                    .setBottomSheetHeight(requireContext().resources.getDimensionPixelSize(R.dimen.operation_dimen_bottom_sheet_height_2x))
                    .addItem(FigureTextBottomSheetItem(context, 1, R.string.option_guidepoint_gohome_height_mode_a, R.string.option_guidepoint_gohome_height_mode_a_desc, R.mipmap.ic_figure_guide_height_mode_0))
                    .addItem(FigureTextBottomSheetItem(context, 2, R.string.option_guidepoint_gohome_height_mode_b, R.string.option_guidepoint_gohome_height_mode_b_desc, R.mipmap.ic_figure_guide_height_mode_1))
                    .setChecked(option.goHome.guideHeightMode + 1, true)
                    .setOnSelectionChangedListener(object : BottomSheetList.OnSelectionChangedListener {
                        override fun onSelectionChanged(list: MutableList<BottomSheetItem>) {
                            // An empty selection is ignored. Otherwise only the first selected
                            // item decides the mode.
                            if (list.isEmpty()) return
                            when (list[0].id) {
                                1 -> {
                                    option.goHome.guideHeightMode = 0
                                    requireView().findViewById<TextView>(R.id.opt_guide_height_mode_name).text =
                                            getGuideHeightModeString(option.goHome.guideHeightMode);
                                    listener?.onGoHomeOptionChanged()
                                }
                                2 -> {
                                    option.goHome.guideHeightMode = 1
                                    requireView().findViewById<TextView>(R.id.opt_guide_height_mode_name).text =
                                            getGuideHeightModeString(option.goHome.guideHeightMode);
                                    listener?.onGoHomeOptionChanged()
                                }
                                3 -> {
                                    option.goHome.guideHeightMode = 2
                                    requireView().findViewById<TextView>(R.id.opt_guide_height_mode_name).text =
                                            getGuideHeightModeString(option.goHome.guideHeightMode);
                                    listener?.onGoHomeOptionChanged()
                                }
                            }
                        }

                    })
                    .show()
        }

    }

    /**
     * Removes the most recently added guide point, so points are undone in reverse order. An empty
     * list is left untouched with no notification.
     */
    private fun removeGuidPoint() {
        if (option.goHome.guidePoints.size == 0) return
        if (option.goHome.guidePoints.size > 0) {
            option.goHome.guidePoints.removeAt(option.goHome.guidePoints.size - 1)
            updateAddAndRemove()
            listener?.onGoHomeOptionChanged();
        }
    }

    /**
     * Adds the current map centre as a guide point. The list must be below the maximum, the centre
     * must lie outside every obstacle polygon of the land, and it must be within `maxDistance` of
     * the UAV. Each failed check shows a toast and returns without changing the option.
     */
    private fun addGuidPoint() {
        if (option.goHome.guidePoints.size >= MAX_GUIDE_POINT) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_117, MAX_GUIDE_POINT))
            return
        }

        val center = map.center;

        // 适用范围检查，不允许 1.在禁飞区内；2.超过最大距离
        val fcData = uav.fcData;
        // When no land is set, none of the checks run and no point is added or reported.
        if (land != null) {
            // 判断是否在禁飞区内
            val position = LatLng(fcData.latitude, fcData.longitude)
            // Obstacles and the centre are projected to a plane around the UAV position so that a
            // planar point-in-polygon test can be used.
            val projection = SimpleProjection(position)
            for (obstacle in land!!.obstacles) {
                val polygon = RouteGeometryUtil.toPolygon(projection, obstacle.points)
                val contains = polygon.contains(RouteGeometryUtil.toPoint(projection, center))
                // The comparison with `true` treats a null result as outside the obstacle.
                if (contains == true) {
                    KitUtil.showToast(Res.getString(R.string.operation_0228_118));
                    return;
                }
            }

            // 最大距离检查
            val distance = SphericalUtil.computeDistanceBetween(position, center)
            // Example: with `maxDistance` at 500 and a computed distance of 620.43, the toast
            // shows "500.0" and "620.4" and no point is added.
            if (distance > maxDistance) {
                KitUtil.showToast(Res.getString(R.string.option_guidepoint_condition,
                        FloatFormat.f1(maxDistance), FloatFormat.f1(distance)))
                return
            }

            // Guards the count again before adding, although the earlier check already returned at
            // the maximum.
            if (option.goHome.guidePoints.size < MAX_GUIDE_POINT) {
                option.goHome.guidePoints.add(LatLng(center.latitude, center.longitude));
            }
            updateAddAndRemove()
            listener?.onGoHomeOptionChanged()
        }
    }

    /**
     * Add is enabled only below the maximum and remove only when a point exists. For example, with
     * a maximum of 5, a list of 5 disables add and keeps remove enabled.
     */
    private fun updateAddAndRemove() {
        requireView().findViewById<Button>(R.id.btn_guide_add).isEnabled =
                option.goHome.guidePoints.size < MAX_GUIDE_POINT
        requireView().findViewById<Button>(R.id.btn_guide_remove).isEnabled = option.goHome.guidePoints.size > 0
    }

    /**
     * Maps 0 and 1 to their two labels. Any other value, including 2 from the sheet's third
     * branch, shows the "unknown" text.
     */
    fun getGuideHeightModeString(mode: Int): String {
        return when (mode) {
            0 -> Res.getString(R.string.option_guidepoint_gohome_height_mode_a)
            1 -> Res.getString(R.string.option_guidepoint_gohome_height_mode_b)
            else -> Res.getString(R.string.unknown)
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setGoHomeChangedListener(homeChangedListener: OnGoHomeOptionChangedListener) {
        listener = homeChangedListener;
    }

    /**
     * Declared as a `fun interface` so callers can pass a lambda. It carries no details of what
     * changed, so receivers re-read `option`.
     */
    fun interface OnGoHomeOptionChangedListener {
        fun onGoHomeOptionChanged()
    }
}
