/*
 * Builds the go-home panel, which lets the user pick a home point, height, speed and terrain mode
 * before dispatching a go-home task for the UAV. Candidate home points are the takeoff point plus
 * every marker point from the land's JSON. They are drawn on a map overlay, and the straight
 * UAV-to-home line is checked against the land's obstacles. One shared `option` object is written
 * by `selectHome`, the seek bars and the terrain switch, then handed to `UavGoHomeOP` when the
 * slider is unlocked. `map` and `uav` are lateinit, so the caller must assign them before
 * `initView` runs.
 */
package com.ralranix.agri.operation.component.uav.mission

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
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
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IGoHomeOverlay
import com.ralranix.agri.operation.base.model.route.HomePointTarget
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.uav.task.UavGoHomeOP
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.IconView
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.SlideToUnlockView
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import java.util.Arrays
import kotlin.math.max

class GoHomeFragment : BaseFragment() {

    /**
     * Map the go-home overlay is added to and framed on; the caller assigns it before the view is
     * built.
     */
    lateinit var map: IMap
    /**
     * UAV whose flight-controller position and task data drive every calculation here.
     */
    lateinit var uav: Uav
    /**
     * Go-home settings that accumulate user choices and are passed as-is to `UavGoHomeOP` on
     * unlock.
     */
    private var option = UavGoHomeOP.Option()
    private var goHomeOverlay: IGoHomeOverlay? = null
    /**
     * Candidate home points; once `initView` has run, index 0 is the default takeoff home.
     */
    var homes: List<HomePointTarget>? = null

    private var collision = false

    /**
     * Set by `onPause` so that `onResume` re-adds the overlay only after it was actually removed,
     * never on the first resume.
     */
    private var overlayRemoved = false

    override fun getLayoutId(): Int {
        return R.layout.main_gohome
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val map = map

        // `getHomePoints` never returns null and always holds the default home, so the `!!` on the
        // next lines does not throw for this list.
        homes = getHomePoints()


        goHomeOverlay =
            MapFactory.getInstance().createOverlay(map, IGoHomeOverlay::class.java)
        goHomeOverlay?.setHomePoints(homes!!)
        map.overlayManager.add(goHomeOverlay!! as IMapOverlay, IGoHomeOverlay::class.java.simpleName)
        Log.d("GoHome", "add overlay")
        // A home is only preselected when a route exists; without one, `selectHome` is not called
        // here and `option` keeps its initial home point and index.
        if (uav.taskData.route != null) {
            val route = uav.taskData.route
            val option = route?.option
            if (option != null) {
                // Falls back to the default home when the saved index is past the list, e.g. saved
                // index 3 with only 2 homes selects index 0.
                if (option.goHome.index < (homes?.size ?: 0)) {
                    selectHome(option.goHome.index, homes)
                } else {
                    selectHome(0, homes)
                }
            } else {
                selectHome(0, homes)
            }
        }

        if (goHomeOverlay != null) {
            val latitude = uav.fcData.latitude
            val longitude = uav.fcData.longitude
            val uavLatLng = LatLng(latitude, longitude)
            val homePoint = option.homePoint
            println("uav: $uavLatLng")
            println("home: $homePoint")
            // Frames both the UAV's current position and the selected home point in one camera
            // move.
            map.camera.zoomToBounds(
                arrayListOf(
                    uavLatLng,
                    homePoint
                ), 0, 21.0
            )
        }

        option.speed = 3.0
        // With sonar in use the absolute height is taken and terrain mode 1 is used for limits;
        // otherwise the plain height and mode 0.
        option.height = if (uav.fcData.sonarUsed) uav.fcData.absoluteHeight else uav.fcData.height

        option.terrainEnabled = uav.fcData.sonarUsed

        val terrainMode = if (uav.fcData.sonarUsed) 1 else 0
        val maxHeight = UavParams.getMaxHeight(uav, terrainMode)

        // The slider never caps below the current height
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .max = max(maxHeight, option.height)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .min = UavParams.getMinHeight(terrainMode)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .setUnitText(LengthUnits.getDefault().symbol)
        // Both the changing and changed callbacks write `option.height`, so a drag in progress is
        // already reflected if the user unlocks mid-gesture.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    option.height = value
                }

                override fun onValueChanged(value: Double) {
                    option.height = value
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }
            })
        // The initial value is assigned after min, max and step are configured.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height).value = option.height


        // Speed limits come from `UavParams`, and the starting value is the fixed 3.0 assigned to
        // `option.speed` above.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).max =
            UavParams
                .getGoHomeMaxSpeed(uav)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).min = UavParams.getMinSpeed()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).step = 0.1
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
            .setUnitText(SpeedUnits.getDefault().symbol)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed)
            .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    option.speed = value
                }

                override fun onValueChanged(value: Double) {
                    option.speed = value
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }
            })
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_speed).value = option.speed


    }

    /**
     * The overlay is removed by its class-name key and the map redrawn so that it does not remain
     * visible while this panel is paused.
     */
    override fun onPause() {
        super.onPause()
        Log.d("GoHome", "onPause")
        this.map.overlayManager.remove(IGoHomeOverlay::class.java.simpleName)
        overlayRemoved = true
        Log.d("GoHome", "remove overlay")
        map.invalidate()
    }

    /**
     * Re-adds the same overlay instance, keeping the home points and obstacle state set earlier.
     */
    override fun onResume() {
        super.onResume()
        val overlay = goHomeOverlay
        if (overlayRemoved && overlay != null) {
            map.overlayManager.add(overlay as IMapOverlay, IGoHomeOverlay::class.java.simpleName)
            overlayRemoved = false
            map.invalidate()
        }
    }

    override fun initListener() {
        requireView().findViewById<FrameLayout>(R.id.opt_home_point).setOnClickListener {

            // The dialog opens on the currently selected index, and a pick both updates the label
            // and reruns `selectHome` for the obstacle check.
            val dialog = HomePointBottomSheetDialog()
            dialog.homePoints = homes
            dialog.selectedIndex = option.index
            dialog.setGoHomeChangedListener(object : HomePointBottomSheetDialog.OnHomePointSelectedListener {
                override fun onHomePointSelected(index: Int, homepoint: HomePointTarget) {
                    //切换home time
                    requireView().findViewById<TextView>(R.id.opt_home_point_name)
                        .text = homepoint.name
                    selectHome(index, homes)
                }
            })
            dialog.show(parentFragmentManager, "dialog")
        }


        // Enabled and checked state are set before the listener is attached, so this initial
        // `isChecked` does not trigger the height recalculation.
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isEnabled =
            uav.fcData.sonarEnabledOption
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).isChecked =
            uav.fcData.sonarUsed
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).setOnCheckedChangeListener { _, isChecked ->
            option.terrainEnabled = isChecked
            // Toggling recomputes only the height maximum from the new terrain mode, without the
            // `max(..., option.height)` floor that `initView` applies.
            val terrainMode = if (isChecked) 1 else 0
            requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                .max = UavParams.getMaxHeight(uav, terrainMode)
            // Reads the slider back so that `option.height` matches what the slider shows after
            // its maximum changes.
            option.height =
                requireView().findViewById<SeekBarAdvancedView>(R.id.sb_height)
                    .value
        }


        requireView().findViewById<SlideToUnlockView>(R.id.unlock)
            .setOnUnlockListener(object : SlideToUnlockView.OnUnlockListener {
                override fun onUnlock() {
                    dispatchGoHome()
                }
            })
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener { close() }
    }


    /**
     * Copies the chosen home's index, name and coordinates into `option`, clears any earlier
     * obstacle warning, then flags the route as blocked when the straight UAV-to-home line crosses
     * a land obstacle. Null or empty `homes` leaves everything unchanged. On any exception, only
     * the index and name fall back to home 0; the home coordinates keep whatever was already
     * written.
     */
    fun selectHome(mHomeIndex: Int, homes: List<HomePointTarget>?) {
        try {
            if (homes?.isNotEmpty() == true) {

                val index = mHomeIndex
                val get = homes[mHomeIndex]

                val goHomePointTarget = get

                option.index = index
                option.homeName = goHomePointTarget.name
                option.homePoint.latitude = goHomePointTarget.latitude
                option.homePoint.longitude = goHomePointTarget.longitude

                val latitude = uav.fcData.latitude
                val longitude = uav.fcData.longitude
                val uavLatLng = LatLng(latitude, longitude)
                val homePoint: ILatLng = goHomePointTarget.clone()

                // The warning state is reset first so that a warning from a previously selected
                // home does not carry over to this one.
                collision = false
                goHomeOverlay?.isBomb = false

                goHomeOverlay?.setUav(uavLatLng)
                goHomeOverlay?.setHome(homePoint)

                requireView().findViewById<IconView>(R.id.tv_message)
                    .setText(R.string.main_uav_control_gohome)
                requireView().findViewById<IconView>(R.id.tv_message)
                    .setBackgroundColor(OperationRes.getColor(R.color.operation_color_background))
                requireView().findViewById<IconView>(R.id.tv_message).setIcon(0, 0)

                run {
                    // This `return` inside the inline `run` leaves `selectHome` entirely, so with
                    // no land the home-name label below is not updated here.
                    val land: LandEntity = uav.taskData.land ?: return

                    if (uav.taskData.route != null) {
                        val iLand: ILand = ILand.from(land)
                        if (iLand.obstacles.isNotEmpty()) {
                            goHomeOverlay?.obslatcles = iLand.obstacles
                            // Both geometries are projected around the UAV's position so that they
                            // share one planar frame for the intersection test.
                            val projection =
                                SimpleProjection(uavLatLng)

                            val uavLineString = RouteGeometryUtil.toLineString(
                                projection,
                                Arrays.asList<ILatLng>(uavLatLng, homePoint)
                            )
                            // Obstacles are turned into a line string, so the test detects
                            // crossings of their outlines.
                            val obstaclePolygon = RouteGeometryUtil.toLineString(
                                projection,
                                iLand.obstacles
                            )

                            if (obstaclePolygon != null && uavLineString != null) {
                                // A crossing sets the overlay's `isBomb` flag and swaps the
                                // message to the warning text, colour and icon.
                                if (uavLineString.intersects(obstaclePolygon)) {
                                    goHomeOverlay?.isBomb = true
                                    requireView().findViewById<IconView>(R.id.tv_message)
                                        .setText(R.string.gohome_warning_obstacle)
                                    requireView().findViewById<IconView>(R.id.tv_message)
                                        .setBackgroundColor(OperationRes.getColor(R.color.operation_color_warning))
                                    requireView().findViewById<IconView>(R.id.tv_message)
                                        .setIcon(0, R.mipmap.ic_warning_16dp_black)
                                }
                            }
                        }
                    }
                }
                val name = option.homeName
                requireView().findViewById<TextView>(R.id.opt_home_point_name).text = name
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to the first home's name; `this.homes` is the fragment's list rather than
            // the `homes` parameter.
            option.index = 0
            option.homeName = this.homes?.get(0)?.name
            val name = option.homeName
            requireView().findViewById<TextView>(R.id.opt_home_point_name).text = name
        }
    }

    /**
     * Runs the go-home task with the current `option`. Success reports through
     * `UavOperationHelper` and closes the panel. An error resets the unlock slider so that the
     * user can slide again; both callbacks run inside `safeUI`.
     */
    private fun dispatchGoHome() {
        UavGoHomeOP(
            uav,
            option
        )
            .success { taskResult ->
                safeUI {
                    UavOperationHelper.onOpSuccess(
                        taskResult.sessionType,
                        Res.getString(R.string.main_uav_control_gohome)
                    )
                    close()
                }
            }
            .error { err ->
                safeUI {
                    UavOperationHelper.onOpError()
                    requireView().findViewById<SlideToUnlockView>(R.id.unlock).reset()
                }
            }.start()
    }

    /**
     * Returns the default takeoff home first, at altitude 0.0, followed by every point of every
     * land marker when a route and land exist. Each entry's `length` is its spherical distance
     * from the UAV's current position.
     */
    private fun getHomePoints(): MutableList<HomePointTarget> {
        // 拿到默认的家
        val list = ArrayList<HomePointTarget>()

        val defaultHome = HomePointTarget(
            uav.fcData.takeoffLatitude,
            uav.fcData.takeoffLongitude,
            0.0
        )
        defaultHome.isDefault = true
        defaultHome.name = Res.getString(R.string.common_homepoint_default)
        defaultHome.length = SphericalUtil.computeDistanceBetween(
            LatLng(uav.fcData.latitude, uav.fcData.longitude),
            LatLng(uav.fcData.takeoffLatitude, uav.fcData.takeoffLongitude)
        )
        list.add(defaultHome)

        if (uav.taskData.route != null) {
            val land = uav.taskData.land
            land?.let { entity ->
                val landBean = JsonUtils.jsonToBean(entity.content, LandBean::class.java)
                    ?: return list
                if (landBean.markers.isNotEmpty()) {
                    landBean.markers.forEach { marker ->
                        marker.points.forEachIndexed { index, point ->
                            val target = HomePointTarget(
                                point.lat,
                                point.lng,
                                point.alt
                            )
                            // A named marker gives its name to all of its points, while an unnamed
                            // marker's points get the generic label plus a 1-based index that
                            // restarts for each marker, e.g. three points yield suffixes 1, 2 and
                            // 3.
                            target.name =
                                if (!TextUtils.isEmpty(marker.name)) marker.name else Res.getString(
                                    R.string.common_homepoint
                                ) + (index + 1)
                            target.length =
                                SphericalUtil.computeDistanceBetween(
                                    LatLng(
                                        uav.fcData.latitude,
                                        uav.fcData.longitude
                                    ), target
                                )

                            list.add(target)
                        }
                    }
                }
            }
        }
        return list
    }


}
