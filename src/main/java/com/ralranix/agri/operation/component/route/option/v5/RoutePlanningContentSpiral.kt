/*
 * Builds a spiral spraying route for one land from saved options and shows its summary, option
 * rows and map overlay. initView and initOption restore the spiral option into the shared project.
 * onResume and every dialog or overlay change then refresh the rows and rebuild the route.
 * onBuildRoute runs SpiralRouteBuilder inside a Task. Its success or failure path stores or clears
 * project.route, updates the summary, warning and overlay, and notifies onRouteBuildListener.
 * onPause saves the option both globally and under the UAV serial, and removes the overlay. The
 * built route can then be sent through RouteStarterConfirmDialog, or queued through
 * MultUavTaskContainer for standby upload.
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
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.ISpiralRoutePlanningOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionView
import com.ralranix.agri.operation.component.route.builder.SpiralRouteBuilder
import com.ralranix.agri.operation.component.route.drawer.spiral.v2.SpiralRangeOptionDialog
import com.ralranix.agri.operation.component.route.drawer.spiral.v2.SpiralRouteFlightOptionDialog
import com.ralranix.agri.operation.component.route.drawer.spiral.v2.SpiralRouteSprayOptionDialog
import com.ralranix.agri.operation.component.route.model.GoHomeOption
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StartOption
import com.ralranix.agri.operation.component.route.upload.MultUavTaskContainer
import com.ralranix.agri.operation.component.route.upload.ProgressMessageEvent
import com.ralranix.agri.operation.component.route.upload.SpeakEvent
import com.ralranix.agri.operation.component.route.upload.v5.RouteStarterConfirmDialog
import com.ralranix.agri.operation.view.NumberNamedView
import com.ralranix.agri.operation.view.RouteOptionItemView
import com.ralranix.agri.operation.view.RouteOptionMultiItemView
import com.ralranix.agri.operation.view.TextNamedView
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.VolumeUnits
import kotlin.math.min

class RoutePlanningContentSpiral : RoutePlanningContentBase() {

    companion object {
        /**
         * Key under the "ROUTE_OPTION" profile group for the saved SpiralRoute.Option; onPause
         * writes it under both "GLOBAL" and the UAV serial, and initOption reads it back in that
         * same order.
         */
        const val SPIRAL_ROUTE_OPTION = "SPIRAL_ROUTE_OPTION"

        const val SPIRAL_ROUTE_PROFILE_MODE = "SPIRAL_ROUTE_PROFILE_MODE"

        const val MIN_SOC_OF_ROUTE = 25.0

        const val MAX_MINUTE_OF_ROUTE = 13.toShort()
    }

    /**
     * One builder is reused for every rebuild: onResume gives it the land, and each onBuildRoute
     * call sets the max flight time, option, take-off point and RTK height before build().
     */
    private val builder = SpiralRouteBuilder()

    /**
     * Shows the work, start and go-home entries; it is attached to vg_range_bar in initView and
     * refreshed with the project on every updateOptionViews call.
     */
    private val rangeBar = RouteStartAndGoHomeOptionView()

    /**
     * Typed view of project.option; the cast throws if the project holds a different option type,
     * and only this class can replace the value (initOption does so when a saved option is found).
     */
    var option: SpiralRoute.Option
        get() = project.option as SpiralRoute.Option
        private set(value) {
            project.option = value
        }

    val uav: Uav
        get() = project.uav

    private val land: ILand
        get() = project.getLand()

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_spiral
    }

    /**
     * The root gets no touch handler, while the top bar, summary and option panels each return
     * true so touches on them are consumed there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnTouchListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.ly_topbar).setOnTouchListener { _, _ -> true }
        requireView().findViewById<LinearLayout>(R.id.ly_summary).setOnTouchListener { _, _ -> true }
        requireView().findViewById<LinearLayout>(R.id.ly_option).setOnTouchListener { _, _ -> true }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        initOption()

        if (AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY){
            // The standby upload is only offered when more than one UAV is queued
            if (MultUavTaskContainer.uavList.size > 1) {
                requireView().findViewById<Button>(R.id.btn_standby).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.btn_standby).visibility =
                    View.GONE
            }
        }
        else{
            requireView().findViewById<Button>(R.id.btn_standby).visibility =
                View.GONE
        }
        // Upload stays disabled until a build completes with route.isValid true in
        // onRouteBuildCompleted.
        requireView().findViewById<TextView>(R.id.tv_land_name).text = land.name
        requireView().findViewById<TextView>(R.id.tv_land_id).text = "# ${land.id}"
        requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false

        val vgRangeBar = requireView().findViewById<View>(R.id.vg_range_bar)
        rangeBar.attachTo(vgRangeBar)

        // Reuses the overlay registered under the interface's simple name, or creates one through
        // MapFactory and registers it under that same name, which every later overlay lookup in
        // this class uses.
        val overlay: ISpiralRoutePlanningOverlay = map.overlayManager.getOverlay(ISpiralRoutePlanningOverlay::class.java.simpleName) as? ISpiralRoutePlanningOverlay
            ?: MapFactory.getInstance().createOverlay(map, ISpiralRoutePlanningOverlay::class.java).also {
                map.overlayManager.add(it, ISpiralRoutePlanningOverlay::class.java.simpleName)
            }

        val selectedIndexes = option.spiralPointIndexes
        // Take-off and home both start at the UAV's current position; updateOptionViews later
        // replaces home with option.goHome.homePoint.
        overlay.data = ISpiralRoutePlanningOverlay.Data().also {
            it.lands = project.lands
            it.takeOff = uav.fcData.latLng
            it.home = it.takeOff
        }
        overlay.setSelectedIndexes(selectedIndexes)
        overlay.setOnSpiralSelectedChangedListener(object : ISpiralRoutePlanningOverlay.OnSpiralSelectedChangedListener {
            // Each tap on the map stores the overlay's whole selection in the option, then
            // refreshes the rows and rebuilds the route, so the summary tracks the current
            // selection.
            override fun onSpiralSelected(index: Int, selectedIndexes: List<Int>) {
                option.spiralPointIndexes = selectedIndexes as MutableList<Int>
                updateOptionViews()
                buildRoute()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The land is handed to the builder on each resume, before the posted block triggers a
        // build.
        builder.setLand(land)
        postUI {
            updateOptionViews()
            buildRoute()
            // Map insets are the top bar plus summary height above and the option panel height
            // below, sent with layout mode 1; onPause sends mode 0.
            val height1 = requireView().findViewById<ConstraintLayout>(R.id.ly_topbar).height + requireView().findViewById<LinearLayout>(R.id.ly_summary).height
            val height2 = requireView().findViewById<LinearLayout>(R.id.ly_option).height
            Bus.post(ChangeMapLayoutEvent(1, height1, height2))
        }
    }

    override fun onPause() {
        // Once the overlay is removed, the ?.apply lookups in updateOptionViews and the build
        // callbacks find nothing and skip their overlay updates.
        super.onPause()
        postUI { Bus.post(ChangeMapLayoutEvent(0)) }
        // Saving under both keys lets a UAV with no entry of its own start from the last option
        // used on any UAV.
        ProfileUtil.putObject("ROUTE_OPTION", "GLOBAL", SPIRAL_ROUTE_OPTION, option)
        ProfileUtil.putObject("ROUTE_OPTION", uav.sn, SPIRAL_ROUTE_OPTION, option)
        map.overlayManager.remove(ISpiralRoutePlanningOverlay::class.java.simpleName)
    }

    /**
     * Restores the option before any row or route is drawn. If neither saved entry exists, the
     * option already in the project is kept.
     */
    private fun initOption() {
        val uav = uav
        val land = land
        val sn = uav.sn
        val guid = land.guid
        // The dosage range limit is fixed at 15.0 for spiral planning, whatever the project held.
        project.dosageRange.maxDosage = 15.0

        ProfileUtil.getObject("ROUTE_OPTION", "GLOBAL", SPIRAL_ROUTE_OPTION, SpiralRoute.Option::class.java)
            .also { if (it != null){
                option = it
                project.option.goHome.resetHome()
            }
            }
        // Read after the global entry, so a per-serial option wins whenever both exist; each
        // loaded option has its home reset.
        ProfileUtil.getObject("ROUTE_OPTION", uav.sn, SPIRAL_ROUTE_OPTION, SpiralRoute.Option::class.java)
            .also {
                if (it != null){
                    option = it
                    project.option.goHome.resetHome()
                }
            }
        option.apply {
            // Guide points are cleared first and come back only when the record saved under
            // "<serial>_<land guid>" passes checkExpired with result 1; results -1 and -2 show a
            // warning toast and leave them empty, and any other result leaves them empty silently.
            start.guidePoints.clear()
            goHome.guidePoints.clear()
            ProfileUtil.getObject("ROUTE_OPTION", "${sn}_${guid}", "GUIDEPOINT_UPDATE_INFO", GuidePointUpdateInfo::class.java).apply {
                if (this != null) {
                    when (checkExpired(LatLng(uav.fcData.latitude, uav.fcData.longitude))) {
                        -1 -> {
                            KitUtil.showToast(R.string.guide_point_warning_2)
                        }
                        -2 -> {
                            KitUtil.showToast(R.string.guide_point_warning_1)
                        }
                        1 -> {
                            startOption?.apply { option.start.guidePoints = this.guidePoints }
                            goHomeOption?.apply {
                                option.goHome.index = this.index
                                option.goHome.guidePoints = this.guidePoints
                                option.goHome.homeName = this.homeName
                                option.goHome.homePoint = this.homePoint
                            }
                        }
                    }
                }
            }
            // Radar terrain is turned into no terrain first, so a saved radar option also falls
            // into the next check and gets terrain-following disabled on the start and go-home
            // legs.
            if (terrain.mode == RouteOption.TERRAIN_MODE_RADAR) {
                terrain.mode = RouteOption.TERRAIN_MODE_NONE
            }
            if (terrain.mode == RouteOption.TERRAIN_MODE_NONE) {
                start.terrainEnabled = false
                goHome.terrainEnabled = false
            }
            // Selected spiral points never carry over from a saved option; the user picks them
            // again on the overlay for this land.
            spiralPointIndexes = ArrayList<Int>()
            autoObstacleAvoid = false
            sprayDosage = sprayDosage
            // Move-spray stays on only when the labs flag allows it, so a saved true value is
            // dropped while the flag is off.
            passThrough = passThrough and AppConfig.LABS.SPIRAL_MOVE_SPRAY
        }
    }

    /**
     * Redraws every option row, the range bar and the overlay's home and selection from the
     * current option. It does not rebuild the route; callers call buildRoute themselves
     * afterwards.
     */
    fun updateOptionViews() {
        val option: SpiralRoute.Option = option
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_size).setUnit(KitUtil.areaUnit())
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setUnit(KitUtil.volumeUnit())

        // Mode 0 shows rounds with the speed as side text, mode 1 shows hover time, and any other
        // value shows only a name containing the mode in hex, leaving the previous value in place.
        when (option.spiralMode) {
            0 -> {
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setName(resources.getString(R.string.operation_sprial))
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setValue(option.spiralRounds.toString())
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setOtherText("${resources.getString(R.string.operation_spd)} ${Units.speed.format(option.spiralSpeed).symbol()}")
            }
            1 -> {
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setName(Res.getString(R.string.operation_0228_129))
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setValue(option.spiralHoverTime.toString())
            }
            else -> {
                requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setName(Res.getString(R.string.common_unknown_0x, HexString.valueOf(option.spiralMode)))
            }
        }

        requireView().findViewById<RouteOptionMultiItemView>(R.id.tv_height).setName("${resources.getString(R.string.operation_op_h)}(${LengthUnits.getDefault().symbol})")
        requireView().findViewById<RouteOptionMultiItemView>(R.id.tv_height).setValue1(FloatFormat.f1(option.spiralDeltaHeight))
        // The second height value depends on terrain mode: none shows the configured max height,
        // radar and DSM show fixed labels, and an unknown mode shows its raw number in brackets.
        requireView().findViewById<RouteOptionMultiItemView>(R.id.tv_height).setValue2(when (option.terrain.mode) {
            RouteOption.TERRAIN_MODE_NONE -> "${Res.getString(R.string.operation_veg)}${FloatFormat.f1(option.spiralMaxHeight)}${LengthUnits.getDefault().symbol}"
            RouteOption.TERRAIN_MODE_RADAR -> OperationRes.TFString
            RouteOption.TERRAIN_MODE_DSM -> Res.getString(R.string.operation_0228_130)
            else -> "(${option.terrain.mode})"
        })

        // Droplet size comes from the spray profile's entry for the chosen atomizer level; when
        // the profile has none, the side text reads "0um".
        val atomInfo = project.uav.sprayData.profile.getAtomInfoByLevel(option.sprayAtomLevel)
        val atomicMicron = atomInfo?.diameter ?: 0.0
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setName("${Res.getString(R.string.route_option_spray_dosage)} (${VolumeUnits.ML.symbol}/s)")
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue(option.sprayDosage)
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOtherText("${FloatFormat.f0(atomicMicron)}um")

        option.spiralPointIndexes.apply {
            // An empty selection shows N/A rather than 0; otherwise the count of selected points
            // is shown, for example 3 points gives "3".
            when (size) {
                0 -> {
                    rangeBar.setWorkText(Res.getString(R.string.common_na))
                }
                else -> {
                    rangeBar.setWorkText(size.toString())
                }
            }
        }
        rangeBar.update(project)

        map.overlayManager.getOverlay(ISpiralRoutePlanningOverlay::class.java.simpleName)?.apply {
            (this as ISpiralRoutePlanningOverlay).data.home = option.goHome.homePoint
            this.setSelectedIndexes(this@RoutePlanningContentSpiral.option.spiralPointIndexes)
        }
    }

    override fun initListener() {
        val uav = uav
        // Captured once here; the start and go-home cards edit this object and only refresh the
        // rows through their callbacks, passing true for DSM mode so the card can treat terrain
        // data accordingly.
        val option = project.option
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            this@RoutePlanningContentSpiral.onCloseListener?.onClose()
        }
        rangeBar.setOnRangeOptionListener(object : RouteStartAndGoHomeOptionView.OnRangeOptionListener {
            override fun onWorkClick() {
                showTargetPicker()
            }

            override fun onStartClick() {
                showStartOptionCard(option, option.terrain.mode == RouteOption.TERRAIN_MODE_DSM, callback = object : INotifyViewChangedCallback<StartOption> {
                    override fun onNotifyViewChanged(value: StartOption) {
                        updateOptionViews()
                    }
                })
            }

            override fun onGohomeClick() {
                showGoHomeOptionCard(option, option.terrain.mode == RouteOption.TERRAIN_MODE_DSM, callback = object : INotifyViewChangedCallback<GoHomeOption> {
                    override fun onNotifyViewChanged(value: GoHomeOption) {
                        updateOptionViews()
                    }
                })
            }
        })
        // With DSM terrain, the DSM route file is built first and the upload page opens only from
        // its completion callback; other modes open it directly.
        requireView().findViewById<Button>(R.id.btn_upload).setOnClickListener {
            if (this@RoutePlanningContentSpiral.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                buildDsmRouteFile {
                    gotoUploadPage(uav)
                }
            } else {
                gotoUploadPage(uav)
            }
        }

        // The same flight dialog serves the speed row (type 1) and the height row (type 2); it
        // edits the project in place, and completion redraws the rows and rebuilds.
        requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setOnClickListener {
            SpiralRouteFlightOptionDialog().apply {
                project = this@RoutePlanningContentSpiral.project
                type = 1
                setOnValueChangedListener(object : OnValueChangedListener<Void?> {
                    override fun onValueChangeCompleted(progress: Int, value: Void?) {
                        updateOptionViews()
                        buildRoute()
                    }
                })
                show(this@RoutePlanningContentSpiral.childFragmentManager)
            }
        }
        requireView().findViewById<RouteOptionMultiItemView>(R.id.tv_height).setOnClickListener {
            SpiralRouteFlightOptionDialog().apply {
                project = this@RoutePlanningContentSpiral.project
                type = 2
                setOnValueChangedListener(object : OnValueChangedListener<Void?> {
                    override fun onValueChangeCompleted(progress: Int, value: Void?) {
                        updateOptionViews()
                        buildRoute()
                    }
                })
                show(this@RoutePlanningContentSpiral.childFragmentManager)
            }
        }
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOnClickListener {
            // The spray dialog edits this option directly and shows the move-spray switch only
            // when the labs flag is on.
            SpiralRouteSprayOptionDialog().apply {
                this.uav = this@RoutePlanningContentSpiral.uav
                routeContext = this@RoutePlanningContentSpiral.project
                type = 0
                this.option = this@RoutePlanningContentSpiral.option
                setShowMoveSpray(AppConfig.LABS.SPIRAL_MOVE_SPRAY)
                setOnValueChangedListener(object : OnValueChangedListener<Void?> {
                    override fun onValueChangeCompleted(progress: Int, value: Void?) {
                        updateOptionViews()
                        buildRoute()
                    }
                })
                show(this@RoutePlanningContentSpiral.childFragmentManager)
            }
        }
        // The more button is hidden and given an empty click handler, so it does nothing even if
        // shown elsewhere.
        requireView().findViewById<ImageButton>(R.id.btn_more).setVisibility(View.GONE)
        requireView().findViewById<ImageButton>(R.id.btn_more).setOnClickListener { }

        // Standby upload asks for confirmation first and starts the queued upload only on Yes.
        requireView().findViewById<Button>(R.id.btn_standby).setOnClickListener {
            YesNoDialog()
                    .setIcon(R.drawable.base_ic_status_warning_large)
                    .setMessage(R.string.operation_whether_to_upload_the_route)
                    .setYesText(R.string.operation_Confirm)
                    .setOnYesClick {
                        showUpLoadDialog()
                    }
                    .setNoText(R.string.common_btn_cancel)
                    .show(parentFragmentManager)
        }
    }

    /**
     * Queues the current UAV, land and route in MultUavTaskContainer, with a loading dialog
     * showing progress. The back key cannot dismiss the dialog, but its cancel button cancels the
     * upload task.
     */
    fun showUpLoadDialog(){
        val dialog = LoadingDialog()
        // project.route is taken as it is now; a later rebuild does not change this queued entry.
        val data = MultUavTaskContainer.Data(uav, land, project.route)
        data.project = project

        dialog.setCancelVisible(true)
        dialog.setOnCancelClick{
            MultUavTaskContainer.cancelUploadTask()
        }
        dialog.setMessage(R.string.main_route_uploading)
        dialog.show(parentFragmentManager)
        dialog.isCancelable = false
        // Callbacks are registered before add so early progress is not missed; progress rounds to
        // the nearest percent, for example 42.6 becomes 43, and speak events are voiced instead of
        // shown.
        MultUavTaskContainer.onProgress{
            if (it is ProgressMessageEvent) {
                dialog.setMessage("${it.message} ${(it.percent + 0.5).toInt()} %")
            } else if (it is SpeakEvent) {
                KitUtil.speak(it.message, false)
            }
        }.
        onSuccess {
            dialog.dismiss()
            KitUtil.showSuccessToast(R.string.operation_upload_success)
            // A successful standby upload closes this planning content.
            close()
        }.
        onError {
            dialog.dismiss()
            KitUtil.showErrorToast(it.message)
        }.
        onCancel {
            dialog.dismiss()
            KitUtil.showSuccessToast(R.string.operation_upload_canceled)
        }
        try {
            MultUavTaskContainer.add(data)
        } catch (e: Exception) {
            dialog.dismiss()
            KitUtil.showErrorToast(e.message)
        }
    }

    /**
     * Returns true when there is no route to upload, after showing an error, and false once the
     * confirm dialog is shown. On success the content closes only if the fragment is still added.
     */
    fun gotoUploadPage(uav: Uav): Boolean {
        if (project.route == null) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_no_route))
            return true
        }
        val dialog = RouteStarterConfirmDialog()
        dialog.project = project
        dialog.setOnUploadListener(object : RouteStarterConfirmDialog.OnUploadListener {
            override fun onSuccess() {
                if (!this@RoutePlanningContentSpiral.isAdded) return
                this@RoutePlanningContentSpiral.onCloseListener?.onClose()
            }

            override fun onFailure() {}
        })
        dialog.show(childFragmentManager)
        return false
    }

    /**
     * Opens the spiral point picker for this land with its progress targets; any change redraws
     * the rows and rebuilds the route.
     */
    fun showTargetPicker() {
        val dialog = SpiralRangeOptionDialog()
        dialog.project = this.project
        dialog.option = (option)
        dialog.land = land
        dialog.setProgressArray(land.progress.targets)
        dialog.onChangedListener = {
            updateOptionViews()
            buildRoute()
        }
        dialog.show(childFragmentManager)
    }

    override fun onBuildRoute() {
        val option = option
        val uav = uav
        // With go-home index 0, home tracks the UAV's current position; it is updated here, before
        // the task starts, so the builder sees it.
        if (option.goHome.index == 0) {
            option.goHome.homePoint.setLatitude(uav.fcData.latitude)
            option.goHome.homePoint.setLongitude(uav.fcData.longitude)
        }
        Task.singleTask<Route<*>> {
            checkBefore()
            val land = land
            val b = uav.batteryData
            // Smart batteries: charge above 25 % maps linearly onto at most 13 minutes of flight
            val maxOfRoute = if (b.isSmartBattery) {
                (b.soc - 25.0) / ((100.0 - 25.0) / (13.0 * 60.0))
            } else {
                (13.0 * 60.0)
            }
            // The result is capped at 780 seconds (13 minutes) and truncated to whole seconds.
            builder.setMaxFlightTime(min(maxOfRoute, 13.0 * 60.0).toLong())
            builder.setOption(option)
            builder.setTakeOffPoint(uav.fcData.latitude, uav.fcData.longitude, uav.fcData.altitude)
            builder.maxRTKHeight = uav.flightProfile.maxRTKHeight
            val route = builder.build()
            // The id is the current UTC Unix time, and the sequence is one past the highest stored
            // for this contract and land, for example 8 when the highest is 7.
            route.id = UnixTime.utcNow()
            route.sequence = PrivateDB.getDatabase().routeDao().getMaxId(land.contractUid, land.guid) + 1
            route.landId = land.id
            route.landUid = land.guid
            route.landFieldId = land.field_id
            route.landFieldUid = land.field_guid
            route.landType = land.type
            route.contractId = land.contractId
            route.contractUid = land.contractUid
            // In DSM mode the option is stamped with the DSM data level the route was built
            // against.
            if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                option.terrain.dsmDataLevel = DSMUtil.DSM_LEVEL
            }
            if (AppConfig.DEBUG.NO_SPRAY) {
                route.action = 100
            } else {
                // Module 10 is checked before module 25, so a UAV with both gets action 101; with
                // neither, or with NO_SPRAY set, the action is 100.
                when {
                    uav.moduleManager.contain(10) -> {
                        route.action = 101
                    }
                    uav.moduleManager.contain(25) -> {
                        route.action = 102
                    }
                    else -> {
                        route.action = 100
                    }
                }
            }
            route
        }.success { route ->
            this@RoutePlanningContentSpiral.project.route = route
            onRouteBuildCompleted(route)
        }.error { throwable ->
            throwable.printStackTrace()
            this@RoutePlanningContentSpiral.project.route = null
            onRouteBuildFailure(throwable)
        }.start()
    }

    /**
     * Shows the summary of a built route and keeps upload enabled only for a valid one. The
     * listener is notified outside safeUI, so it is called even when the UI block does not run.
     */
    private fun onRouteBuildCompleted(route: Route<*>) {
        safeUI {
            val su = project.uav.sprayData
            var dosage = 0.0
            // With spraying disabled the shown dosage stays 0, even though the estimate is still
            // logged.
            if (option.sprayEnabled) {
                dosage = route.summary.getDouble("estimate_dosage", 0.0)
            }

            Log.d("RoutePlanning", "dosage required: ${route.summary.getDouble("estimate_dosage", 0.0)}")
            requireView().findViewById<Button>(R.id.btn_upload).isEnabled = route.isValid
            requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.GONE
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_size).setValue(AreaUnits.getDefault().convertFromStandard(route.summary.getDouble("area_size")))
            requireView().findViewById<TextNamedView>(R.id.tv_summary_time).setText(TimeFormat.formatSeconds(route.summary.getInt("estimate_time").toLong()))
            // The dosage turns red once it reaches tank capacity, for example an estimate of 12
            // with a capacity of 10.
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValueTextColor(Res.getColor(if (dosage < su.capacity) R.color.operation_color_text_enabled else R.color.operation_color_red))
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValue(dosage)

            if (!route.isValid) {
                val errorCode = route.summary.getInt("build_state")
                requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
                // Bit 2 is checked before bit 1, so build state 3 shows the collision warning; a
                // state with neither bit shows the general invalid warning.
                if ((errorCode and 2) == 2) {
                    requireView().findViewById<TextView>(R.id.tv_warning).setText(R.string.main_routeCreator_warning_collision)
                } else if ((errorCode and 1) == 1) {
                    requireView().findViewById<TextView>(R.id.tv_warning).setText(R.string.main_routeCreator_warning_impossible)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_warning).setText(R.string.main_routeCreator_warning_invalid)
                }
            }
            // The overlay draws project.route, which the success callback has already set to this
            // route.
            map.overlayManager.getOverlay(ISpiralRoutePlanningOverlay::class.java.simpleName)?.apply { (this as ISpiralRoutePlanningOverlay).data.route = project.route }
        }
        onRouteBuildListener?.onRouteBuildSuccess(project)
    }

    /**
     * Clears the summary to zeros and 00:00 and shows the error message, or the exception's class
     * name when it has none, then removes the route from the overlay and notifies the listener.
     */
    private fun onRouteBuildFailure(error: Throwable) {
        safeUI {
            requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
            if (error.message != null) {
                requireView().findViewById<TextView>(R.id.tv_warning).text = error.message
            } else {
                requireView().findViewById<TextView>(R.id.tv_warning).text = error.javaClass.simpleName
            }
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_size).setValue(0)
            requireView().findViewById<TextNamedView>(R.id.tv_summary_time).setText("00:00")
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValue(0)
            map.overlayManager.getOverlay(ISpiralRoutePlanningOverlay::class.java.simpleName)?.apply { (this as ISpiralRoutePlanningOverlay).data.route = null }
        }
        onRouteBuildListener?.onRouteBuildFailure(project, error)
    }
}
