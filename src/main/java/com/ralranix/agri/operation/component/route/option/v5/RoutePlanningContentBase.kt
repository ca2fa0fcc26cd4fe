/*
 * Base fragment for the route-planning screens. It holds the route project and map, opens the
 * start and go-home option cards, checks the aircraft before and after a route is built, and
 * writes a terrain-following route file. When an option card reports a change, the card's callback
 * is notified, the guide point is saved to the profile store, and `buildRoute` schedules the
 * subclass's `onBuildRoute` through `buildDelayer`. The fragment listens on `Bus` only between
 * `onResume` and `onPause`, and each `UIUpdateEvent` refreshes the header views. `project` must be
 * assigned before the fragment is resumed or any card, check or build method is called.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.Delayer
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.listener.OnFragmentCloseListener
import com.ralranix.agri.operation.base.map.XStationTcpSession
import com.ralranix.agri.operation.base.map.interfaces.IDSMOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.DSMOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.dev.RouteFileUtil
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.OnRouteBuildListener
import com.ralranix.agri.operation.component.route.drawer.GoHomeOptionFragment
import com.ralranix.agri.operation.component.route.drawer.StartOptionFragment
import com.ralranix.agri.operation.component.route.model.GoHomeOption
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StartOption
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.support.algorithm.route.model.RouteConfig
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * Subclasses supply `onBuildRoute`. This base class supplies the option cards, the pre- and
 * post-build checks and the DSM file export around it.
 */
abstract class RoutePlanningContentBase : BaseFragment() {

    companion object {
        const val ROUTE_OPTION = "ROUTE_OPTION"
        const val GUIDEPOINT_UPDATE_INFO = "GUIDEPOINT_UPDATE_INFO"

        const val GLOBAL = "GLOBAL"
        var _syncObject = Any()
    }

    /**
     * `lateinit`, so any access before the owner assigns it throws
     * `UninitializedPropertyAccessException`. That includes the first `UIUpdateEvent` after
     * `onResume`.
     */
    lateinit var project: RouteProject
    /**
     * Assigned in `onCreate` from the activity's `Components` under the key "map". It is used by
     * `buildDsmRouteFile` to place the DSM overlay.
     */
    lateinit var map: IMap

    var onRouteBuildListener: OnRouteBuildListener? = null
    var onCloseListener: OnFragmentCloseListener? = null

    /**
     * Runs `onBuildRoute` on `handler` when posted by `buildRoute`. `onPause` cancels it, so a
     * build that is still pending never runs while the fragment is paused.
     */
    private val buildDelayer = Delayer({
        onBuildRoute()
    }, handler)

    /**
     * Called only from `buildDelayer`. Subclasses should build through `buildRoute` rather than
     * calling this directly.
     */
    abstract fun onBuildRoute()


    /**
     * Lets the screen that opened an option card redraw its summary with the edited option part:
     * `StartOption` or `GoHomeOption`.
     */
    interface INotifyViewChangedCallback<T> {
        /**
         * 以范型参数的形式更新相应的视图
         */
        fun onNotifyViewChanged(value: T)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        map = Components.of(requireActivity()).require("map") { "No Map" }
    }

    /**
     * Every transition slides up on enter and slides down on exit. `transit` and `nextAnim` are
     * ignored.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        val animRes = if (enter) {
            R.anim.operation_anim_slide_up
        } else {
            R.anim.operation_anim_slide_down
        }
        return AnimationUtils.loadAnimation(context, animRes)
    }

    override fun onResume() {
        super.onResume()
        // Paired with `unregister` in `onPause`, so `onUIUpdateEvent` is delivered only while the
        // fragment is resumed.
        Bus.register(this)
    }

    override fun onPause() {
        Bus.unregister(this)
        super.onPause()
        // Cancelled after unregistering so that a build posted just before pausing does not run
        // afterwards.
        buildDelayer.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listeners on destroy means that later callbacks cannot reach the screen
        // that set them.
        onRouteBuildListener = null
        onCloseListener = null
    }

    /**
     * Each event re-reads `project.uav`. The event contents themselves are not used.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        updateUavStatus(project.uav)
    }

    /**
     * Opens the go-home card unless an option card is already showing. Edits made in the card are
     * saved and trigger a rebuild.
     */
    fun showGoHomeOptionCard(
        option: RouteOption,
        terrainEnabled: Boolean = true,
        enableGuideHeightMode: Boolean = true,
        callback: INotifyViewChangedCallback<GoHomeOption>?,
    ) {

        // The static `isShow` flags of both card fragments are checked, so only one option card
        // can be open at a time. A second request returns without doing anything.
        if (StartOptionFragment.isShow || GoHomeOptionFragment.isShow) {
            return
        }
        val fragment = GoHomeOptionFragment()
        fragment.uav = project.uav
        fragment.maxDistance = AppProfileConst.ROUTE_OPTION.GUIDEPOINT_MAX_DISTANCE
        // `first()` throws `NoSuchElementException` if the project has no lands.
        fragment.land = project.lands.first()
        fragment.terrainEnabled = terrainEnabled
        fragment.avoidEnable = UavParams.isAutoObstacleAvoidAvailable(project.uav)
        fragment.enableGuideHeightMode = enableGuideHeightMode
        fragment.option = option
        // Order on each change: notify the caller with `option.goHome`, persist the guide point,
        // then schedule a rebuild. The saved guide point therefore matches the option the rebuilt
        // route uses.
        fragment.setGoHomeChangedListener(GoHomeOptionFragment.OnGoHomeOptionChangedListener {
            callback?.onNotifyViewChanged(option.goHome)
            saveUavLandGuidePoint()
            buildRoute()
        })
        showOptionPage(fragment)

    }

    /**
     * Mirror of `showGoHomeOptionCard` for the start card. It passes no land to the card.
     */
    fun showStartOptionCard(
        option: RouteOption,
        terrainEnabled: Boolean = true,
        enableGuideHeightMode: Boolean = true,
        callback: INotifyViewChangedCallback<StartOption>?,
    ) {


        if (StartOptionFragment.isShow || GoHomeOptionFragment.isShow) {
            return
        }
        val fragment = StartOptionFragment()
        fragment.uav = project.uav
        fragment.maxDistance = AppProfileConst.ROUTE_OPTION.GUIDEPOINT_MAX_DISTANCE
        fragment.terrainEnabled = terrainEnabled
        fragment.avoidEnable = UavParams.isAutoObstacleAvoidAvailable(project.uav)
        fragment.enableGuideHeightMode = enableGuideHeightMode
        fragment.option = option
        // The same change sequence as the go-home card, except that the caller receives
        // `option.start`.
        fragment.setStartChangedListener(StartOptionFragment.OnStartOptionChangedListener {
            callback?.onNotifyViewChanged(option.start)
            saveUavLandGuidePoint()
            buildRoute()
        })
        showOptionPage(fragment)

    }

    /**
     * Throws a `RuntimeException` carrying a localized message at the first unmet precondition, so
     * callers must catch it to show the reason. It also has a side effect: when module 25 is
     * online, it sets `option.spread.enabled` to true.
     */
    fun checkBefore() {
        val uav = project.uav
        val option = project.option
        // When `IGNORE_MODULE_CHECK` is set, every check in this method is skipped and it neither
        // throws nor changes the option.
        if (!AppConfig.DEBUG.IGNORE_MODULE_CHECK) {
            uav.moduleManager.check(
                1,
                AppProfileConst.FIRMWARE_REQUIREMENT.FC
            )

            // Spreading is switched on automatically here. After that, the spread settings must
            // already be calibrated or the check fails.
            if (uav.moduleManager.isOnline(25)) {
                option.spread.enabled = true

                if (!option.spread.hasCalibrated()) {
                    throw RuntimeException(
                        Res.getString(R.string.operation_0228_131)
                    )
                }
            }
            if (!uav.moduleManager.isOnline(12)) {
                throw RuntimeException(Res.getString(R.string.operation_0228_125))
            }
            var lowVoltage = false
            // Any single cell below 3.4 fails the check. For example, cells reading 3.8, 3.9 and
            // 3.35 throw at the third cell. With `cellNumber` of 0, nothing is checked.
            for (i in 0 until uav.batteryData.cellNumber) {
                if (uav.batteryData.cellVoltage[i] < 3.4) {
                    lowVoltage = true
                    break
                }
            }
            if (lowVoltage) {
                throw  RuntimeException(Res.getString(R.string.operation_0228_126))
            }

            // Only bits `0x30` of the status matter, and the check fails whenever bit `0x20` is
            // set. For example, status `0x25` masks to `0x20` and throws, while `0x14` masks to
            // `0x10` and passes.
            if ((uav.batteryData.status and 0x30L) == 0x20L || ((uav.batteryData.status and 0x30L) == 0x30L)) {
                throw  RuntimeException(Res.getString(R.string.operation_0402_4))
            }
        }

        if (!AppConfig.DEBUG.IGNORE_MODULE_CHECK) {
            // `dsmOK` is true for radar terrain mode, or for no terrain mode when the start or
            // go-home leg has terrain following enabled.
            val dsmOK =
                option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR || (option.terrain.mode == RouteOption.TERRAIN_MODE_NONE && option.start.terrainEnabled) || (option.terrain.mode == RouteOption.TERRAIN_MODE_NONE && option.goHome.terrainEnabled)
            val tof = option.heightProtectionEnabled

            val tofOnline =
                uav.moduleManager.isOnline(11) || uav.moduleManager.isOnline(
                    22
                )
            // Either of modules 11 or 22 being online satisfies both branches. The message reports
            // the terrain need first, and reports height protection only when terrain following is
            // not required.
            if (dsmOK && !tofOnline) {
                throw  RuntimeException(Res.getString(R.string.operation_0228_127))
            } else if (tof && !tofOnline) {
                throw  RuntimeException(Res.getString(R.string.operation_0228_128))
            }
        }

        // Obstacle avoidance needs module 23 or module 21 online. When module 23 is present, every
        // online radar with firmware newer than `HDLS2_RADAR_OLD` is also checked, provided the
        // nav software is newer than `HDLS2_NAV`.
        if (!AppConfig.DEBUG.IGNORE_MODULE_CHECK && option.autoObstacleAvoid) {
            val rsCap = uav.moduleManager.contain(23)
            val amapCap = uav.moduleManager.contain(21)


            val rsOnline = uav.moduleManager.isOnline(23)
            val amapOnline = uav.moduleManager.isOnline(21)

            if (!rsOnline && !amapOnline) {
                throw RuntimeException(
                    Res.getString(R.string.operation_0402_3)
                )
            } else if (rsCap) {
                uav.radarData.radars.forEach { rd ->
                    if (rd.online && rd.firmware > AppProfileConst.FIRMWARE_REQUIREMENT.HDLS2_RADAR_OLD) {
                        // Fails when the upper four bits of the radar status are all zero. For
                        // example, status `0x05` throws and `0x15` passes.
                        if (uav.navData.software > AppProfileConst.FIRMWARE_REQUIREMENT.HDLS2_NAV && (rd.status and 0xF0) == 0) {
                            throw RuntimeException(
                                Res.getString(R.string.operation_0402_8)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Run once a route exists. Action 101 requires module 10 online and action 102 requires module
     * 25 online, each followed by a firmware check. A null route or the `NO_SPRAY` debug flag
     * skips these checks.
     */
    fun checkAfter() {
        //作业设备检查
        if (!AppConfig.DEBUG.IGNORE_MODULE_CHECK) {
            val uav = project.uav
            val route = project.route
            if (!AppConfig.DEBUG.NO_SPRAY && route != null) {
                if (route.action == 101) {
                    if (!uav.moduleManager.isOnline(10)) {
                        throw RuntimeException(Res.getString(R.string.operation_0402_1))
                    }
                    uav.moduleManager.check(10, AppProfileConst.FIRMWARE_REQUIREMENT.SPRAY)
                }
                if (route.action == 102) {
                    if (!uav.moduleManager.isOnline(25)) {
                        throw RuntimeException(Res.getString(R.string.operation_0402_2))
                    }
                    uav.moduleManager.check(
                        25,
                        AppProfileConst.FIRMWARE_REQUIREMENT.SPREAD
                    )
                }
            }
        }

        //最后一刻，检查药量是否为0，若为0则不允许执行喷洒
        if (AppConfig.USER.SPRAY_CONFIG.ENABLED_CONTAINER_EMPTY_GOHOME) {
            val uav = project.uav
            val route = project.route
            if (route != null) {
                if (route.action == 101) {
                    // This check ignores `IGNORE_MODULE_CHECK`. With the empty-container setting
                    // on, a route with action 101 and a capacity of 0 or less throws a fixed
                    // message.
                    if (uav.sprayData.capacity <= 0) {
                        throw RuntimeException("作业药箱药量不能为空")
                    }
                }
            }
        }
    }

    /**
     * A fragment is added to `R.id.vg_route` only if none exists under `tag`. Both cards use the
     * default tag, so a second card is also refused here. `commit()` is asynchronous.
     */
    fun showOptionPage(fragment: Fragment, tag: String = "FG_ROUTE_OPTION") {
        if (parentFragmentManager.findFragmentByTag(tag) == null) {
            val transaction = parentFragmentManager.beginTransaction()
            transaction.add(R.id.vg_route, fragment, tag)
            transaction.commit()
        }
    }

    fun setOnFragmentCloseListener(listener: OnFragmentCloseListener?) {
        onCloseListener = listener
    }

    /**
     * Does nothing when the view is gone. The name and battery state of charge (rounded with
     * `FloatFormat.f0`, e.g. 57.6 shows as "58%" if `f0` rounds) come from `project.uav`. When
     * module 25 is found, the property row is hidden. Otherwise it shows the spray capacity
     * followed by "ml".
     */
    fun updateUavStatus(uav: Uav) {
        view?.let {
            val tvUavName = it.findViewById<TextView>(R.id.tv_uav_name)
            tvUavName.text = project.uav.name
            val tvBattery = it.findViewById<TextView>(R.id.tv_uav_battery)
            tvBattery.text = FloatFormat.f0(project.uav.batteryData.soc) + "%"

            if (uav.moduleManager.find(25) != null) {
                val tvPropertyTitle = it.findViewById<TextView>(R.id.tv_uav_property_title)
                tvPropertyTitle.visibility = View.GONE
                val tvProperty = it.findViewById<TextView>(R.id.tv_uav_property)
                tvProperty.visibility = View.GONE
            } else {
                val tvProperty = it.findViewById<TextView>(R.id.tv_uav_property)
                tvProperty.text = "${project.uav.sprayData.capacity}ml"
            }
        }
    }

    /**
     * Callers should use this rather than `onBuildRoute`, so that building always goes through
     * `buildDelayer` and can be cancelled on pause.
     */
    fun buildRoute() {
        buildDelayer.post()
    }

    /**
     * The current flight-controller position is stored as the take-off point, together with the
     * current start and go-home options and the current time. The key joins the serial and the
     * land guid with "_", e.g. sn "A1" and guid "g7" give "A1_g7", so each aircraft keeps separate
     * guide points per land.
     */
    private fun saveUavLandGuidePoint() {
        val info = GuidePointUpdateInfo()
        info.setTakeOff(
            LatLng(
                project.uav.fcData.latitude,
                project.uav.fcData.longitude
            )
        )
        info.startOption = project.option.start
        info.goHomeOption = project.option.goHome
        info.updateAt = System.currentTimeMillis()
        val key = project.uav.sn + "_" + project.getLand().guid
        ProfileUtil.putObject(ROUTE_OPTION, key, GUIDEPOINT_UPDATE_INFO, info)
    }

    /**
     * Shows a loading dialog and runs the export as a single background task. Any exception thrown
     * inside the task reaches `error`, which dismisses the dialog and shows the message in a
     * toast. For non-DSM routes the task returns early, and `successAction` still runs without any
     * file being written.
     */
    fun buildDsmRouteFile(successAction: () -> Unit) {
        val dialog = Dialogs.loading(Res.getString(R.string.operation_0228_310)).show(childFragmentManager)

        Task.singleTask {
            val uav = project.uav
            val route = project.route

            if (route == null) {
                throw  NullPointerException(Res.getString(R.string.operation_0228_311))
            }

            if (route.option.terrain.mode != RouteOption.TERRAIN_MODE_DSM) {
                return@singleTask
            }

            val description = RouteFileUtil.Description()

            val helper = DSMUtil()

            // With map tile setting 4, heights come from a paired device of type 16 over the
            // `XStationTcpSession` session. Without such a device the export fails.
            if (MapManager.instance.config.tile == 4) {
                val d = PrivateDB.getDatabase()
                    .deviceDao()
                    .getPairedDevice()
                    .find { it.type == 16 }

                if (d != null) {
                    helper.deviceSession = XStationTcpSession.instance.session
                    helper.deviceEndPoint = DLSMeshEndPoint(d.address)
                    helper.useLocalDevice = true
                } else {
                    throw  RuntimeException(Res.getString(R.string.operation_0228_312))
                }
            }

            try {
                // Fills `description` with the height data that the saved files and the overlay
                // bounds are read from below.
                helper.buildHeightGO(uav, route, description)

                // Posted to the main thread because the dialog is updated from inside the
                // background task.
                AppExecutors.MAIN_THREAD.execute {
                    dialog.message = Res.getString(R.string.operation_0228_313)
                }

            } catch (e: UnsatisfiedLinkError) {
                // A missing native library is reported with its own message. Every other failure
                // is logged and wrapped with a general message.
                throw RuntimeException(Res.getString(R.string.operation_0228_314), e)
            } catch (e: Exception) {
                e.printStackTrace()
                throw RuntimeException(Res.getString(R.string.operation_0228_315), e)
            }

            //配置解析内容描述文件
            val routeConfig = RouteConfig()


            // Packs `taskId`, `landId` and the route id, in that order, as unsigned 32-bit values
            // into the route config's custom field.
            routeConfig.custom = BufferConverter(16)
                .putU32(route.taskId)
                .putU32(route.landId)
                .putU32(route.id)
                .buffer()

            routeConfig.startPointIndex = 0
            routeConfig.waypointNumber = route.wayPoints.size

            description.route.config = routeConfig
            description.route.waypoints = route.wayPoints

            Log.d(
                "DEBUG", "dsm map height: " + description.height
                        + ", rows: " + description.width
                        + ", resolution: " + description.resolution
                        + ", lat: " + description.lat
                        + ", lng: " + description.lng
            )

            val routeFileUtil = RouteFileUtil(File(RouteFileUtil.devDirPath))
            // The config, the waypoints and the description are all written under
            // `RouteFileUtil.devDirPath`. Both `!!` values were assigned just above.
            routeFileUtil.saveRouteConfig(description.route.config!!)

            routeFileUtil.saveRouteWayPoints(description.route.waypoints!!)
            routeFileUtil.saveOutputDescription(description)

            AppExecutors.MAIN_THREAD.execute {
                // The overlay is looked up and added under the simple name of `IDSMOverlay`, so it
                // is created only once per map and reused on later exports.
                if (map.overlayManager.getOverlay(IDSMOverlay::class.java.getSimpleName()) == null) {
                    map.overlayManager.add(DSMOverlay(), IDSMOverlay::class.java.getSimpleName())
                }

                val dsmOverlay =
                    map.overlayManager.getOverlay(IDSMOverlay::class.java.getSimpleName()) as IDSMOverlay?
                if (dsmOverlay != null) {
                    map.overlayManager.bringToBack(dsmOverlay as IMapOverlay)

                    // The clip is reloaded around the description's origin and then limited to its
                    // south/west/north/east display bounds and tiles. The overlay is sent behind
                    // the other overlays so that route graphics stay visible.
                    dsmOverlay.reloadClip(description.originLat, description.originLng)
                    dsmOverlay.setClipBound(
                        description.display.latSouth,
                        description.display.lngWest,
                        description.display.latNorth,
                        description.display.lngEast
                    )
                    dsmOverlay.setTileBounds(description.display.tiles)
                    map.overlayManager.bringToBack(dsmOverlay as IMapOverlay)
                }
            }

        }.success {
            safeUI {
                dialog.dismiss()
            }
            successAction.invoke()

        }.error { e ->
            safeUI {
                dialog.dismiss()
                KitUtil.showErrorToast(Res.getString(R.string.operation_0228_317) + " " + e.message)
            }
        }.start()
    }

    /**
     * Maps 0 to "A" and 1 to "B". Any other mode gives an empty string.
     */
    fun getGuidePointTypeString(guideHeightMode: Int): String {
        return when (guideHeightMode) {
            0 -> {
                "A"
            }

            1 -> {
                "B"
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Profile-stored record written by `saveUavLandGuidePoint`. `checkExpired` returns `OK`,
     * `EXPIRED` or `OUT_OF_RANGE`.
     */
    class GuidePointUpdateInfo {

        companion object {
            const val EXPIRED = -1
            const val OUT_OF_RANGE = -2
            const val OK = 1
        }

        private var takeOff: LatLng? = null

        var startOption: StartOption? = null

        var goHomeOption: GoHomeOption? = null

        var updateAt: Long = 0L

        /**
         * Checks run in order. A record without a take-off point or timestamp is `OK`. One aged
         * `GUIDEPOINT_EXPIRED_TIME` or more is `EXPIRED`, whatever the distance. Otherwise it is
         * `OUT_OF_RANGE` when the aircraft is farther than `GUIDEPOINT_INVALID_RADIUS` from the
         * take-off point.
         */
        fun checkExpired(uavPos: ILatLng): Int {
            if (takeOff == null || updateAt == 0L) {
                return OK
            }
            if (System.currentTimeMillis() - updateAt >= AppProfileConst.ROUTE_OPTION.GUIDEPOINT_EXPIRED_TIME) {
                return EXPIRED
            }
            val distance: Double = SphericalUtil.computeDistanceBetween(takeOff!!, uavPos)
            // A take-off point with latitude or longitude exactly 0.0 skips the distance test and
            // yields `OK`.
            if ((takeOff!!.getLatitude() != 0.0 && takeOff!!.getLongitude() != 0.0) && distance > AppProfileConst.ROUTE_OPTION.GUIDEPOINT_INVALID_RADIUS) {
                return OUT_OF_RANGE
            }
            return OK
        }

        fun getTakeOff(): ILatLng? {
            return takeOff
        }

        fun setTakeOff(takeOff: LatLng) {
            this.takeOff = takeOff
        }
    }
}
