/*
 * Plans a spraying or spreading route over the vector segments a user picks on a land, then hands
 * the result to upload. initOption loads the saved VectorRoute.Option (global, then per-UAV
 * serial), corrects it and rebuilds the segment selection from any break point. The map overlay
 * reports segment selection, and each option dialog reports edits; both paths end in
 * updateOptionViews and buildRoute. onBuildRoute then runs the chosen builder on a background
 * task, and the success or failure handler fills the summary, the warning and the overlay. State
 * is shared through project: option, route, breakPoint and dosageRange are read and written by
 * most methods. onPause saves the option and removes the overlay, and onResume adds the overlay
 * back.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vividsolutions.jts.geom.TopologyException
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IVectorRoutePlanningOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.spread.SpreadUtil
import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionView
import com.ralranix.agri.operation.component.route.builder.AbstractRouteBuilder
import com.ralranix.agri.operation.component.route.builder.IVectorRouteBuilder
import com.ralranix.agri.operation.component.route.builder.VectorRouteBuilder
import com.ralranix.agri.operation.component.route.builder.VectorRouteBuilderFor3D
import com.ralranix.agri.operation.component.route.builder.VectorRouteV2Builder
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteRangeOptionDialog
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteSprayOptionDialog
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteSpreadOptionDialog
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build
import com.ralranix.agri.operation.component.route.route.BatteryOfFlightTime
import com.ralranix.agri.operation.component.route.route.RouteOptionCorrector
import com.ralranix.agri.operation.component.route.upload.MultUavTaskContainer
import com.ralranix.agri.operation.component.route.upload.v5.RouteStarterConfirmDialog
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2
import com.ralranix.agri.operation.view.NumberNamedView
import com.ralranix.agri.operation.view.RouteOptionItemView
import com.ralranix.agri.operation.view.TextNamedView
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits

import java.text.DecimalFormat

import kotlin.math.abs
import kotlin.math.min

/**
 * Route-planning content for vector routes; project.option must hold a VectorRoute.Option, because
 * the option getter casts it on every read.
 */
class RoutePlanningContentVector: RoutePlanningContentBase() {
    companion object {
        /**
         * Profile key under which onPause saves the option and initOption reads it back, both
         * under the "GLOBAL" owner and under the UAV serial.
         */
        const val VECTOR_ROUTE_OPTION = "VECTOR_ROUTE_OPTION"
        const val VECTOR_ROUTE_PROFILE_MODE = "VECTOR_ROUTE_PROFILE_MODE"
        const val MAX_MINUTE_OF_ROUTE: Short = 13
    }

    override fun getLayoutId() = R.layout.operation_fragment_route_option_vector

    /**
     * Attached to vg_range_bar in initView; it shows how many segments are selected, and its range
     * events go to a RangeOptionListener built with this fragment.
     */
    private var rangeBar: RouteStartAndGoHomeOptionView = RouteStartAndGoHomeOptionView()
    private var planningOverlay: IVectorRoutePlanningOverlay? = null

    /**
     * Only builders that implement IVectorRouteBuilder receive the land, a cloned option and the
     * break point; every builder gets the flight time and take-off point.
     */
    private var builder: AbstractRouteBuilder<VectorRoute> = VectorRouteBuilder()

    /**
     * The CONTINUED_MISSION check runs last, so when both flags are set the V2 builder replaces
     * the 3D one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppConfig.DEBUG.DEV_ROUTE_3D) {
            builder = VectorRouteBuilderFor3D()
        }
        if (AppConfig.USER.CONTINUED_MISSION) {
            builder = VectorRouteV2Builder()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The three panels return true from their touch listeners, so each touch on them is
        // consumed there and not handled by anything behind them.
        view.setOnTouchListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.ly_topbar).setOnTouchListener { _, _ -> true }
        requireView().findViewById<LinearLayout>(R.id.ly_summary).setOnTouchListener { _, _ -> true }
        requireView().findViewById<LinearLayout>(R.id.ly_option).setOnTouchListener { _, _ -> true }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // Standby stays hidden unless the multi-UAV debug flag is on and the task container holds
        // more than one UAV.
        requireView().findViewById<Button>(R.id.btn_standby).visibility = View.GONE
        if (AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY) {
            if (MultUavTaskContainer.uavList.size > 1) {
                requireView().findViewById<Button>(R.id.btn_standby).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.btn_standby).visibility = View.GONE
            }
        }

        (requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)).setNumberFormat(DecimalFormat().apply {
            isGroupingUsed = false
            maximumFractionDigits = 0
        })
        (requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)).setNumberFormat(DecimalFormat().apply {
            isGroupingUsed = false
            maximumFractionDigits = 0
        })

        // Must run before the overlay data below is filled, because initOption may replace
        // project.option with a saved one.
        initOption()

        val land = project.getLand()
        requireView().findViewById<TextView>(R.id.tv_land_name).text = land.name
        requireView().findViewById<TextView>(R.id.tv_land_id).text = "# ${land.id}"

        // Stays disabled until onRouteBuildSuccess enables it for a route whose isValid is true.
        requireView().findViewById<Button>(R.id.btn_upload).apply {
            isEnabled = false
        }

        initUnit()

        rangeBar.attachTo(requireView().findViewById<View>(R.id.vg_range_bar))

        // An overlay already registered under the class simple name is reused. planningOverlay
        // keeps whichever overlay is used here.
        var vectorOverlay = map.overlayManager.getOverlay(IVectorRoutePlanningOverlay::class.java.simpleName) as? IVectorRoutePlanningOverlay
        if (vectorOverlay == null) {
            vectorOverlay = MapFactory.getInstance().createOverlay(
                map,
                IVectorRoutePlanningOverlay::class.java
            )
            map.overlayManager.add(
                vectorOverlay,
                IVectorRoutePlanningOverlay::class.java.simpleName
            )
        }
        planningOverlay = vectorOverlay
        // Before any build, the route is null; take-off comes from the UAV position and home comes
        // from the go-home option.
        val data = IVectorRoutePlanningOverlay.Data()
        data.takeOff = project.uav.fcData.latLng
        data.option = option
        data.home = option.goHome.homePoint
        data.route = null
        data.lands = project.lands
        vectorOverlay.data = data
        Log.d("DEBUG", "option:${option.sprayWidth}")
        val selectedIndexes = option.selectedIndexes
        vectorOverlay.setSelectedIndexes(selectedIndexes)
        // The overlay's list replaces option.selectedIndexes outright; the views are then
        // refreshed before the rebuild, so the segment count matches the new selection.
        vectorOverlay.setOnVectorSelectedChangedListener(object : IVectorRoutePlanningOverlay.OnVectorSelectedChangedListener {
            override fun onVectorSelected(index: Int, selectedIndexes: List<Int>) {
                Log.d("DEBUG", "当前选中作业点: $index, 所有选中的作业点：$selectedIndexes")
                option.selectedIndexes = selectedIndexes as MutableList<Int>
                updateOptionViews()
                buildRoute()
            }
        })
    }

    override fun initListener() {
        val uav = project.uav

        requireView().findViewById<ImageButton>(R.id.btn_back)
            .setOnClickListener { onCloseListener?.onClose() }

        // The range bar's listener is given this fragment, which exposes showRangeOptionDialog,
        // updateOptionViews and the option as internal members.
        rangeBar.setOnRangeOptionListener(RangeOptionListener(this))

        requireView().findViewById<Button>(R.id.btn_upload)
            .setOnClickListener { gotoUploadPage(uav) }

        requireView().findViewById<RouteOptionItemView>(R.id.tv_speed)
            .setOnClickListener { showSprayOptions() }

        requireView().findViewById<RouteOptionItemView>(R.id.tv_height)
            .setOnClickListener { showSprayOptions() }

        // A UAV with a spreader gets the spread dialog; otherwise the spray dialog opens. The
        // summary width below follows the same rule.
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
            .setOnClickListener {
                if(SpreadUtil.hasSpread(uav)){
                    showSpreadOptions()
                }else {
                    showSprayOptions()
                }
            }

        // The more button is hidden, and the click listener set just after it does nothing.
        requireView().findViewById<ImageButton>(R.id.btn_more).run {
            visibility = View.GONE
        }

        requireView().findViewById<ImageButton>(R.id.btn_more)
            .setOnClickListener { }

        requireView().findViewById<Button>(R.id.btn_standby)
            .setOnClickListener { showUpLoadDialog() }

        requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
            .setOnClickListener {
                if (SpreadUtil.hasSpread(uav)) {
                    showSpreadOptions()
                } else {
                    showSprayOptions()
                }
            }

        map.view.setOnDragListener(null)
    }

    /**
     * onPause removed the overlay, so it is added back here if no overlay is registered under its
     * key. The land is given to the builder before the posted build reads it.
     */
    override fun onResume() {
        super.onResume()
        planningOverlay?.let {
            if (map.overlayManager.getOverlay(IVectorRoutePlanningOverlay::class.java.simpleName) == null) {
                map.overlayManager.add(it, IVectorRoutePlanningOverlay::class.java.simpleName)
            }
        }
        (builder as? IVectorRouteBuilder)?.setLand(land)
        postUI {
            updateOptionViews()
            buildRoute()

            // The top bar height plus the summary height, and the option panel height, are sent as
            // the map layout with mode 1; onPause posts zeros with mode 0.
            val i = requireView().findViewById<ConstraintLayout>(R.id.ly_topbar).height +
                    requireView().findViewById<LinearLayout>(R.id.ly_summary).height
            Bus.post(ChangeMapLayoutEvent(1, i, requireView().findViewById<LinearLayout>(R.id.ly_option).height))
        }
        if (AppConfig.USER.CONTINUED_MISSION) {
            // The land's last saved route is loaded off the UI thread. When there is none, the !!
            // throws and the error branch only logs it, leaving the break point unchanged.
            Task.singleTask {
                val land = project.getLand()
                PrivateDB.getDatabase().routeDao().getLastRouteOfLand(land.guid)?.build()!!
            }.success {
                postUI {
                    // A saved route without an option gets break point index -1.
                    project.breakPoint = BreakPoint(it, it.option?.breakPointIndex ?: -1)
                    buildRoute()
                }
            }.error {
                Log.d("DEBUG", "Unknown error $it")
            }.start()
        }
    }

    /**
     * The option is saved under both owners, so the next initOption reads the per-UAV copy over
     * the global one.
     */
    override fun onPause() {
        super.onPause()
        postUI { Bus.post(ChangeMapLayoutEvent(0, 0, 0)) }

        ProfileUtil.putObject("ROUTE_OPTION", "GLOBAL", VECTOR_ROUTE_OPTION,
            option
        )
        ProfileUtil.putObject("ROUTE_OPTION", uav.sn, VECTOR_ROUTE_OPTION,
            option
        )
        map.overlayManager.remove(IVectorRoutePlanningOverlay::class.java.simpleName)
    }

    /**
     * Builds the working option: saved values are loaded, radar terrain is dropped in altitude
     * mode, guide points are refreshed, the selection is restored and the values are clamped to
     * the UAV.
     */
    private fun initOption() {
        val uav = uav
        ProfileUtil.getObject("ROUTE_OPTION", "GLOBAL", VECTOR_ROUTE_OPTION,
            VectorRoute.Option::class.java)?.let {
            project.option = it
            project.option.goHome.resetHome()
        }

        // Loaded after the global copy, so a per-UAV option wins when both exist; each copy has
        // its home reset on load.
        ProfileUtil.getObject("ROUTE_OPTION", uav.sn, VECTOR_ROUTE_OPTION,
            VectorRoute.Option::class.java)?.let {
            project.option = it
            project.option.goHome.resetHome()
        }

        val option = option
        // 清除高度模式下自动Follow Terrain
        if (option.useAltitude) {
            if (option.terrain.mode == RouteOption.TERRAIN_MODE_RADAR) {
                option.terrain.mode = RouteOption.TERRAIN_MODE_NONE
            }
        }

        // 清除一次性引导点
        option.start.guidePoints.clear()
        option.goHome.guidePoints.clear()

        ProfileUtil.getObject(
            "ROUTE_OPTION",
            "${uav.sn}_${land.guid}",
            "GUIDEPOINT_UPDATE_INFO",
            RoutePlanningContentBase.GuidePointUpdateInfo::class.java
        )?.let { info ->
            val result = info.checkExpired(LatLng(uav.fcData.latitude, uav.fcData.longitude))
            // -2 and -1 only show a warning toast, 1 restores the saved start and go-home guide
            // data, and any other result leaves the cleared points as they are.
            when (result) {
                -2 -> {
                    KitUtil.showToast(R.string.guide_point_warning_1)
                }
                -1 -> {
                    KitUtil.showToast(R.string.guide_point_warning_2)
                }
                1 -> {
                    val starter = info.startOption
                    val goHome = info.goHomeOption
                    starter?.run {
                        option.start.guidePoints = guidePoints
                    }
                    goHome?.run {
                        option.goHome.index = index
                        option.goHome.guidePoints = guidePoints
                        option.goHome.homeName = homeName
                        option.goHome.homePoint = homePoint
                    }
                }
                else -> {}
            }
        }

        // The selection starts empty each time; only the break point block below refills it.
        option.selectedIndexes = arrayListOf()

        // Widths within 0.1 of zero, such as 0.05 or -0.05, are replaced by 4.0.
        if (abs(option.sprayWidth) < 0.1) {
            option.sprayWidth = 4.0
        }

        // Resume the selection from the break point's segment onwards
        project.breakPoint?.run {
            route?.run {
                val pointIndex = pointIndex
                if (pointIndex > -1 && pointIndex < wayPoints.size) {
                    val point = wayPoints[pointIndex]
                    if (point.ref_index > -1) {
                        val refIndex = point.ref_index
                        val routeOption = this.option as VectorRoute.Option
                        val startIndex = routeOption.selectedIndexes.indexOf(refIndex)

                        if (startIndex > -1) {
                            val selectedIndexes = routeOption.selectedIndexes.subList(startIndex, routeOption.selectedIndexes.size)
                            option.selectedIndexes.addAll(selectedIndexes)
                        }
                    }
                }
            }
        }

        // Height is corrected first and speed second. The max dosage depends on speed and width,
        // so it is computed after them, and correctOptions then repeats the speed and dosage
        // passes.
        RouteOptionCorrector.correctHeight(uav, option, null)
        RouteOptionCorrector.correctSpeed(uav, option, project.limit)

        correctMaxDosage()

        correctOptions()
    }

    /**
     * A spreader renames the width and dosage fields and shows the spread weight symbol; otherwise
     * the dosage uses the volume unit.
     */
    private fun initUnit() {
        if(SpreadUtil.hasSpread(project.uav)) {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width).setName(Res.getString(R.string.operation_spread_width))
        }
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width).setUnit(KitUtil.lengthUnit())
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_size).setUnit(KitUtil.areaUnit())
        if(SpreadUtil.hasSpread(project.uav)) {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setName(Res.getString(R.string.operation_spread_est_dosage))
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setUnitText(Units.spreadDosage.weightSymbol)
        }else {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setUnit(KitUtil.volumeUnit())
        }
    }

    /**
     * uav and land are re-read from project on every access, so they follow any change to project.
     */
    private val uav get() = project.uav

    private val land get() = project.getLand()

    internal val option: VectorRoute.Option
        get() = project.option as VectorRoute.Option

    /**
     * The speed is corrected and the max dosage range refreshed first. For a spreader, the dosage
     * is then clamped to the motor flow and jetVolume is fixed at 100.
     */
    internal fun correctOptions() {
        val uav = project.uav
        val profile = uav.sprayData.profile
        val option = option

        RouteOptionCorrector.correctSpeed(uav, option, project.limit)
        correctMaxDosage()

        if(SpreadUtil.hasSpread(uav)) {
            correctSpreadDosage(uav, option)
            option.spread.jetVolume = 100.0
        }
        RouteOptionCorrector.correctDosage(profile, option)
        option.also {
            // The atomization level can only go down here: the smaller of the profile's maximum
            // for this dosage, width and speed and the current level is kept, with 4 passed when
            // sprayOpenAll is set and 2 otherwise.
            it.sprayAtomLevel = min(profile.getMaxAtomLevel(
                it.sprayDosage,
                if (it.sprayOpenAll) 4 else 2,
                it.sprayWidth, it.speed), it.sprayAtomLevel)
        }
    }

    /**
     * Disables upload, shows the error, zeroes the area, time and dosage, and redraws the overlay.
     * The listener is notified after the UI block is queued.
     */
    private fun onRouteBuildFailure(error: Throwable) {
        safeUI {
            requireView().findViewById<Button>(R.id.btn_upload).apply {
                isEnabled = false
            }
            // Topology errors get a fixed message; any other error shows "" + message, which reads
            // "null" when the message is null.
            val warning = if(error is TopologyException) {
                Res.getString(R.string.route_create_error3)
            }else {
                "" + error.message
            }
            requireView().findViewById<TextView>(R.id.tv_warning).run {
                text = warning
            }
            requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
                .setValue(KitUtil.lengthUnit().convertFromStandard(option.sprayWidth))
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_size).setValue(0)
            requireView().findViewById<TextNamedView>(R.id.tv_summary_time).setText("00:00")
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValue(0)

            val rangeSegmentCount = option.selectedIndexes.size
            if (rangeSegmentCount == 0) {
                rangeBar.setWorkText(Res.getString(R.string.common_na))
            } else {
                rangeBar.setWorkText(Res.getString(R.string.route_option_vector_segment_selected, rangeSegmentCount))
            }
            rangeBar.update(project)

            val overlay = map.overlayManager.getOverlay(
                IVectorRoutePlanningOverlay::class.java.simpleName
            ) as IVectorRoutePlanningOverlay?
            overlay?.apply {
                val data = IVectorRoutePlanningOverlay.Data()
                data.takeOff = project.uav.fcData.latLng
                data.option = option
                data.home = option.goHome.homePoint
                // project.route is not cleared on failure, so the overlay keeps showing the last
                // route that built successfully.
                data.route = project.route
                data.lands = project.lands
                this.data = data
            }
        }
        onRouteBuildListener?.onRouteBuildFailure(project, error)
    }

    /**
     * Runs after project.route is set, so the overlay data below shows the new route.
     */
    private fun onRouteBuildSuccess(route: Route<*>) {
        safeUI {
            val uav = project.uav
            val sprayData = uav.sprayData
            val capacity = sprayData.capacity
            val option = option
            // The volume is the area times the dosage per area, e.g. an area_size of 2000 with a
            // dosage of 0.002 gives 4.0; it is 0 when spraying is off.
            val dosage = if (option.sprayEnabled) route.summary.getDouble("area_size", 0.0) * option.sprayDosage else 0.0
            val size = AreaUnits.getDefault().convertFromStandard(route.summary.getDouble("area_size", 0.0))

            requireView().findViewById<Button>(R.id.btn_upload).apply {
                isEnabled = route.isValid
            }
            requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.GONE

            requireView().findViewById<NumberNamedView>(R.id.tv_summary_size).setValue(size)
            requireView().findViewById<TextNamedView>(R.id.tv_summary_time)
                .setText(TimeFormat.formatSeconds(route.summary.getInt("estimate_time").toLong()))
            if(SpreadUtil.hasSpread(uav)) {
                requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                    .setValue(Units.spreadDosage.format(option.spread.dosage).toString())
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                    .setText(Units.spreadDosage.format(option.spread.dosage * size).toString())
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setUnitText(Units.spreadDosage.weightSymbol)
            }else {
                // The value turns red when it reaches the tank capacity; for non-spreaders, the
                // estimate_dosage check below then sets the colour again, and that later colour is
                // the one kept.
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValueTextColor(if (dosage < capacity) {
                    Res.getColor(R.color.operation_color_text_enabled)
                } else {
                    Res.getColor(R.color.operation_color_red)
                })
                requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValue(dosage)
            }

            if (!route.isValid) {
                val state = route.summary.getInt("build_state")
                requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
                // Bit 0x2 is tested before 0x1, so a state of 3 shows the collision warning.
                if (state and 0x2 == 0x2) {
                    requireView().findViewById<TextView>(R.id.tv_warning)
                        .setText(R.string.main_routeCreator_warning_collision)
                } else if (state and 0x1 == 0x1) {
                    requireView().findViewById<TextView>(R.id.tv_warning)
                        .setText(R.string.main_routeCreator_warning_impossible)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_warning)
                        .setText(R.string.main_routeCreator_warning_invalid)
                }
            }

            if(!SpreadUtil.hasSpread(uav)) {
                val dosageEst = route.summary.getDouble("estimate_dosage")
                if (dosageEst > uav.sprayData.capacity) {
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValueTextColor(Res.getColor(R.color.base_color_red))
                } else {
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValueTextColor(Res.getColor(R.color.base_color_text))
                }
            }

            val overlay = map.overlayManager.getOverlay(
                IVectorRoutePlanningOverlay::class.java.simpleName
            ) as IVectorRoutePlanningOverlay?
            overlay?.apply {
                val data = IVectorRoutePlanningOverlay.Data()
                data.takeOff = project.uav.fcData.latLng
                data.option = option
                data.home = option.goHome.homePoint
                data.route = project.route
                data.lands = project.lands
                this.data = data
            }
            onRouteBuildListener?.onRouteBuildSuccess(project)
        }
    }

    /**
     * A go-home index of 0 means home follows the UAV, so its current position is copied in before
     * every build.
     */
    override fun onBuildRoute() {
        val option = option
        val uav = uav
        val land = land
        if (option.goHome.index == 0) {
            option.goHome.homePoint.also {
                it.latitude = uav.fcData.latitude
                it.longitude = uav.fcData.longitude
            }
        }

        // Builds run one at a time under _syncObject, and a build that finishes later overwrites
        // project.route.
        Task.singleTask {
            synchronized(_syncObject) {
                checkBefore()
                // True only when module 1 is present and its firmware is newer than 1.84.0; a
                // missing module gives false.
                option.writeRouteSectionInfo = uav.moduleManager.find(1)?.run {
                    firmwareVersion > Version.toLong("1.84.0")
                } == true
                val maxFlightTime = BatteryOfFlightTime.getAvailableFlightTime(uav)

                builder.let {
                    if (it is IVectorRouteBuilder) {
                        val vectorRouteBuilder = it as IVectorRouteBuilder
                        // The builder gets a clone, so edits made to the option while this build
                        // runs do not change its input.
                        vectorRouteBuilder.setOption(this@RoutePlanningContentVector.option.clone() as VectorRoute.Option)
                        vectorRouteBuilder.setBreakPoint(project.breakPoint)
                    }

                    it.setMaxFlightTime(maxFlightTime.toLong())

                    val fcData = uav.fcData
                    val latitude = fcData.latitude
                    val longitude = fcData.longitude
                    val altitude = fcData.altitude

                    it.setTakeOffPoint(latitude, longitude, altitude)
                    val route = it.build()

                    // The id is the current UTC time, and the sequence is one past the highest
                    // stored for this contract and land.
                    route.id = UnixTime.utcNow()
                    route.sequence =
                        PrivateDB.getDatabase().routeDao().getMaxId(land.contractUid, land.guid) + 1
                    route.landId = land.id
                    route.landUid = land.guid
                    route.landFieldId = land.field_id
                    route.landFieldUid = land.field_guid
                    route.landType = land.type
                    route.contractId = land.contractId
                    route.contractUid = land.contractUid

                    // This changes the fragment's option after the build, not the clone that the
                    // builder received.
                    if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                        option.terrain.dsmDataLevel = DSMUtil.DSM_LEVEL
                    }

                    when {
                        // The first matching branch wins, so NO_SPRAY takes precedence over the
                        // module checks.
                        AppConfig.DEBUG.NO_SPRAY -> route.action = 100
                        uav.moduleManager.contain(10) -> route.action = 101
                        uav.moduleManager.contain(25) -> route.action = 102
                        else -> route.action = 100
                    }
                    route
                }
            }
        }.success {
            // project.route is stored before the handler runs, because the handler's overlay and
            // listener read it.
            project.route = it
            onRouteBuildSuccess(it)
        }.error {
            onRouteBuildFailure(it)
        }.start()
    }

    /**
     * The dialog edits the project's option object directly; on a change, the views are refreshed
     * and the route rebuilt.
     */
    internal fun showRangeOptionDialog() {
        val dialog = VectorRouteRangeOptionDialog()
        dialog.project = project
        dialog.option = project.option as VectorRoute.Option
        dialog.land = project.getLand()
        dialog.setProgressArray(land.progress.targets)

        dialog.onChangeListener = {
            updateOptionViews()
            buildRoute()
        }
        dialog.show(childFragmentManager)
    }

    /**
     * Any completed change goes through correctOptions before the views and the build, so
     * out-of-range values are clamped first. The spread dialog below does the same.
     */
    private fun showSprayOptions() {
        val dialog = VectorRouteSprayOptionDialog()
        dialog.routeContext = project
        dialog.type = 0
        dialog.setOnValueChangedListener(object : OnValueChangedListener<Void?> {
            override fun onValueChangeCompleted(progress: Int, value: Void?) {
                correctOptions()
                updateOptionViews()
                buildRoute()
            }
        })
        dialog.show(childFragmentManager)
    }

    private fun showSpreadOptions() {
        val dialog = VectorRouteSpreadOptionDialog()
        dialog.routeContext = project
        dialog.setOnValueChangedListener(object : OnValueChangedListener<Any?> {
            override fun onValueChangeCompleted(progress: Int, value: Any?) {
                correctOptions()
                updateOptionViews()
                buildRoute()
            }
        })
        dialog.show(childFragmentManager)
    }

    /**
     * Fills the option row and the range bar from the current option; it does not build a route.
     */
    internal fun updateOptionViews() {
        val option = option
        (requireView().findViewById<RouteOptionItemView>(R.id.tv_speed)).run {
            setValue(option.speed)
            setName(Res.getString(R.string.route_option_speed) + " (${Units.speed.symbol()})")
            setOtherText(if (option.autoObstacleAvoid)
                Res.getString(R.string.operation_0228_134)
            else null)
        }

        (requireView().findViewById<RouteOptionItemView>(R.id.tv_height)).run {
            setName(Res.getString(R.string.route_option_height) + " (${Units.height.symbol()})")
            setValue(option.height)
            // Unknown terrain modes show their raw number in parentheses, e.g. "(5)".
            setOtherText(when (option.terrain.mode) {
                RouteOption.TERRAIN_MODE_NONE -> ""
                RouteOption.TERRAIN_MODE_RADAR -> OperationRes.TFString
                RouteOption.TERRAIN_MODE_DSM -> Res.getString(R.string.operation_0228_130)
                else -> "(${option.terrain.mode})"
            })
        }

        val rangeSegmentCount = option.selectedIndexes.size
        if (rangeSegmentCount == 0) {
            rangeBar.setWorkText(Res.getString(R.string.common_na))
        } else {
            rangeBar.setWorkText(Res.getString(R.string.route_option_vector_segment_selected, rangeSegmentCount))
        }
        // The sub text is the hilly label in altitude mode and empty otherwise.
        rangeBar.setWorkTextSub(
            if (option.useAltitude) {
                resources.getString(R.string.operation_hilly)
            } else {
                ""
            }
        )
        rangeBar.update(project)
        val uav = uav
        if (SpreadUtil.hasSpread(uav)) {
            checkGranuleList(uav, option)
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                .setName(Res.getString(R.string.route_option_spray_dosage) + " (${Units.spreadDosage.symbol})")
        } else {
            // A level with no atom info shows 0um.
            val atom = uav.sprayData.profile.getAtomInfoByLevel(option.sprayAtomLevel)
            val atomDiameter = atom?.let { atom.diameter } ?: 0.0
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                .setName(Res.getString(R.string.route_option_spray_dosage) + " (${Units.sprayDosage.symbol()})")
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                .setValue(Units.sprayDosage.format(option.sprayDosage).toString())
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                .setOtherText("${FloatFormat.f0(atomDiameter)}um")
        }
    }

    /**
     * Returns true after the toast when there is no route, and false once the confirm dialog is
     * shown.
     */
    internal fun gotoUploadPage(uav: Uav): Boolean {
        if (project.route == null) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_no_route))
            return true
        }
        val dialog = RouteStarterConfirmDialog()
        dialog.project = project
        dialog.setOnUploadListener(object : RouteStarterConfirmDialog.OnUploadListener {
            override fun onSuccess() {
                // The close callback is skipped once the fragment is no longer added.
                if(!isAdded) {
                    return
                }
                onCloseListener?.onClose()
            }

            override fun onFailure() {
            }

        })
        dialog.show(childFragmentManager)
        return false
    }

    // Keeps the dosage within what the spreader motor flow can deliver at the current speed and width
    private fun correctSpreadDosage(uav: Uav, option: VectorRoute.Option) {
        // With motorFlowMax 1200, motorFlowMin 120, width 5 and speed 4, the bounds are 1200/60/20
        // = 1.0 and 120/60/20 = 0.1, so a dosage of 1.5 becomes 1.0. If max is below min, the
        // dosage is left unchanged.
        val max = uav.spreadData.motorFlowMax.toDouble() / 60 / (option.sprayWidth * option.speed)
        val min = uav.spreadData.motorFlowMin.toDouble() / 60 / (option.sprayWidth * option.speed)
        val dosage = option.spread.dosage
        option.spread.dosage = if (max < min) dosage else dosage.coerceAtMost(max).coerceAtLeast(min)
    }

    /**
     * Stores the profile's maximum for the current width and speed in project.dosageRange, passing
     * 4 when sprayOpenAll is set and 2 otherwise.
     */
    private fun correctMaxDosage() {
        val maxDosage = uav.sprayData.profile.getMaxDosagePerArea(
            if (option.sprayOpenAll) 4 else 2,
            option.sprayWidth,
            option.speed
        )

        project.dosageRange.maxDosage = maxDosage
    }

    /**
     * Without a selected granule, the dosage row is blanked and the option gets an empty name and
     * the factor [0].
     */
    private fun checkGranuleList(uav: Uav, option: VectorRoute.Option) {
        val currentConfig = uav.spreadData.granuleManager.selectedGranule
        if(currentConfig != null) {
            initGranuleConfig(option, currentConfig)
        }else {
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOtherText("")
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue("")
            option.spread.granuleName = ""
            option.spread.granuleFactor = intArrayOf(0)
        }
    }

    /**
     * The option takes the granule's name and its actual factors, and the dosage row shows the
     * name.
     */
    private fun initGranuleConfig(option: VectorRoute.Option, config: SpreadCalibrationV2.GranuleConfig){
        option.spread.granuleName = config.name
        option.spread.granuleFactor = config.actual
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOtherText(config.name)
    }

    /**
     * Hands the UAV, land and current route to the multi-UAV container while a loading dialog
     * shows progress as a percentage.
     */
    internal fun showUpLoadDialog() {
        val dialog = LoadingDialog()

        MultUavTaskContainer.Data(project.uav, project.getLand(), project.route).apply {
            project = this@RoutePlanningContentVector.project

            dialog.apply {
                setCancelVisible(true)
                setOnCancelClick { }
                setMessage(R.string.main_route_uploading)
                show(this@RoutePlanningContentVector.parentFragmentManager)
                // Back and outside taps cannot dismiss the dialog; it closes only from the
                // container's callbacks or when add throws.
                isCancelable = false
            }

            // Callbacks are registered before add, so progress and results from the task reach
            // this dialog.
            MultUavTaskContainer.onProgress {
                dialog.setMessage("${Res.getString(R.string.main_route_uploading)} $it%")
            }
                .onSuccess {
                    dialog.dismiss()

                    KitUtil.showSuccessToast(R.string.operation_upload_success)

                    // A successful upload closes this content after the success toast.
                    this@RoutePlanningContentVector.close()
                }
                .onError { dialog.dismiss() }
                .onCancel { dialog.dismiss() }
            try {
                MultUavTaskContainer.add(this)
            } catch (ex: Exception) {
                dialog.dismiss()

                KitUtil.showErrorToast(ex.message)
            }

        }
    }
}
