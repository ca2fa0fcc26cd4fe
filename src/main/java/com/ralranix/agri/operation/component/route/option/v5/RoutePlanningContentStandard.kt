/*
 * Fragment content for planning a standard route over the project's land with its UAV, then
 * uploading it or handing it to the multi-UAV container. initOption loads the option from
 * ProfileUtil: first the global copy, then the copy saved under the UAV serial, then the per-land
 * indices. It then corrects the option against the UAV profile and project limit;
 * updateOptionViews shows it, and onPause writes it back. Option dialogs, the range bar, the land
 * editor and project rebuild requests all call buildRoute. onBuildRoute then builds on a
 * background Task under _syncObject, and onRouteBuildSuccess fills the summary, warnings and
 * upload button on the UI thread. onViewCreated must run before onResume, which installs the
 * builder and round points on the project and creates the prescription logic before the first
 * build.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.kit.widget.guidepage.GuidePageStepDialog
import com.xa.xdk.common.Res
import com.xa.xdk.util.GuideCheckList
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.guide.landcombine.LandCombineGuide1Fragment
import com.ralranix.agri.operation.base.guide.landcombine.LandCombineGuide2Fragment
import com.ralranix.agri.operation.base.guide.landcombine.LandCombineGuide3Fragment
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.RouteDesignerOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.spread.SpreadUtil
import com.ralranix.agri.operation.component.map.view.RoutePlanningManager
import com.ralranix.agri.operation.component.route.RouteStartAndGoHomeOptionView
import com.ralranix.agri.operation.component.route.drawer.EditLandFragment
import com.ralranix.agri.operation.component.route.drawer.standard.v2.SpreadGrid
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogRange
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogSpray
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogSpread
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.build.RequestBuildCallback
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.prescription.PrescriptionClick
import com.ralranix.agri.operation.component.route.prescription.PrescriptionLogicV2
import com.ralranix.agri.operation.component.route.route.BatteryOfFlightTime
import com.ralranix.agri.operation.component.route.route.RouteOptionCorrector
import com.ralranix.agri.operation.component.route.upload.MultUavTaskContainer
import com.ralranix.agri.operation.component.route.upload.v5.RouteStarterConfirmDialog
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2
import com.ralranix.agri.operation.view.NumberNamedView
import com.ralranix.agri.operation.view.RouteOptionItemView
import com.ralranix.agri.operation.view.TextNamedView
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem
import com.ralranix.agri.prescription.PrescriptionEasyStoreHelper
import com.ralranix.agri.prescription.PrescriptionManager
import com.ralranix.thumbboard.ThumbBoardView
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits

import java.text.DecimalFormat

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import org.greenrobot.eventbus.Subscribe

class RoutePlanningContentStandard : RoutePlanningContentBase(){

    companion object {
        /**
         * Key under which the option object is saved in the ROUTE_OPTION profile, both in the
         * GLOBAL scope and in the scope named by the UAV serial; initOption reads both, global
         * first, and onPause writes both.
         */
        const val STANDARD_ROUTE_OPTION = "STANDARD_ROUTE_OPTION"
    }

    private lateinit var uiHelper: UIHelper

    private lateinit var routeDesignOverlay: RouteDesignerOverlay
    /**
     * One builder is reused for every build of this page. onResume installs it as project.builder,
     * and onBuildRoute sets its land, option, take-off point, break point and flight time again
     * before each build.
     */
    private val builder = com.ralranix.agri.operation.component.route.builder.StandardRouteBuilder()
    /**
     * Filled in onResume with the type 1 reference lines of the first project land.
     */
    private var taskLines: List<IRefLine>? = null
    /**
     * Start, go-home and work-range bar; attached to vg_range_bar in initView, its texts and state
     * are refreshed by updateOptionViews.
     */
    private val rangeBar =
        RouteStartAndGoHomeOptionView()
    private lateinit var editLandFragment: EditLandFragment
    private var isInitChange: Boolean = true
    /**
     * Rebuilt from the project land in onViewCreated; its roundPoints go to the builder in
     * onResume and to the range dialog, so onViewCreated has to run first.
     */
    private val roundBoundBuilder: RoundBoundBuilder = RoundBoundBuilder()

    /**
     * True while tv_warning is showing a prescription error, so clearError hides the warning only
     * when the prescription logic was the one that showed it.
     */
    private var prescriptionErrorStatus: Boolean = false
    /**
     * Created on the first onResume and kept for later resumes; destoryLogic is called on back
     * press and in onStop.
     */
    private var prescriptionLogicV2: PrescriptionLogicV2? = null

    override fun getLayoutId(): Int = R.layout.operation_fragment_route_option_standard

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removes any touch listener on the root view; only the three panels below consume
        // touches.
        view.setOnTouchListener(null)
        // Panels consume touches so they don't reach the map below
        requireView().findViewById<ConstraintLayout>(R.id.ly_topbar)
                .setOnTouchListener(View.OnTouchListener { _, _ -> true })
        requireView().findViewById<LinearLayout>(R.id.ly_summary)
                .setOnTouchListener(View.OnTouchListener { _, _ -> true })
        requireView().findViewById<LinearLayout>(R.id.ly_option).setOnTouchListener(View.OnTouchListener { _, _ -> true })

        this.uiHelper = UIHelper(view.context)

        // The route designer overlay must already be registered with the map under
        // IRouteDesignerOverlay's simple name, or the page fails here with a RuntimeException.
        val overlay = map.overlayManager.getOverlay<RouteDesignerOverlay>(
            IRouteDesignerOverlay::class.java.simpleName
        ) ?: throw RuntimeException("overlay is null")
        this.routeDesignOverlay = overlay
        this.editLandFragment = EditLandFragment(project.getLand())
        this.editLandFragment.setEditLandDelegate(object : EditLandFragment.EditLandDelegate {
            override fun getMap(): IMap {
                return this@RoutePlanningContentStandard.map
            }

            override fun getThumbBoardView(): ThumbBoardView {
                return this@RoutePlanningContentStandard.requireView().findViewById(R.id.thumb_board_view)
            }
        })
        // Both reset and refresh from the land editor copy the edited land's spray width into the
        // option, then make that land the only project land and rebuild through refreshOverlay.
        this.editLandFragment.setResetAction {
            option.sprayWidth = it.sprayWidth
            refreshOverlay(it)
        }
        this.editLandFragment.setRefreshAction {
            this.option.sprayWidth = it.sprayWidth
            refreshOverlay(it)
        }
        if(isInitChange){
            this.isInitChange = false
        }

        // The icon follows the stored prescription open status, but the prescription_check_bg
        // container is set to GONE right after, whatever the status.
        resetPrescriptionCheckBg(PrescriptionEasyStoreHelper.getPrescriptionOpenStatus())
        val prescriptionCheckBgLay = requireView().findViewById<ConstraintLayout>(R.id.prescription_check_bg)
        prescriptionCheckBgLay.visibility = View.GONE

        this.roundBoundBuilder.rebuildFrom(project.getLand())
    }
    /**
     * Picks the on or off prescription map icon from the given status.
     */
    private fun resetPrescriptionCheckBg(isChecked: Boolean) {
        if (isChecked)
            requireView().findViewById<ImageView>(R.id.prescription_check).setImageResource(R.drawable.ic_prescription_map_on)
        else
            requireView().findViewById<ImageView>(R.id.prescription_check).setImageResource(R.drawable.ic_prescription_map_off)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Dosage values show as whole numbers without grouping separators; with DecimalFormat's
        // default half-even rounding, 1234.6 shows as 1235.
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setNumberFormat(DecimalFormat().apply {
            isGroupingUsed = false
            maximumFractionDigits = 0
        })
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                .setNumberFormat(DecimalFormat().apply {
                    isGroupingUsed = false
                    maximumFractionDigits = 0
                })
        // The standby button is visible only when DEV_MULTI_UAV_ROUTE_READY is on and
        // MultUavTaskContainer holds more than one UAV; every other case hides it.
        requireView().findViewById<Button>(R.id.btn_standby).visibility =
            View.GONE

        if (AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY) {
                if (MultUavTaskContainer.uavList.size > 1) {

                    requireView().findViewById<Button>(R.id.btn_standby).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<Button>(R.id.btn_standby).visibility =
                        View.GONE
                }

        } else {
            requireView().findViewById<Button>(R.id.btn_standby).visibility =
                View.GONE
        }

        // Loads and corrects the option before the land header and unit setup below and before any
        // later build reads it.
        this.initOption()

        val land = project.getLand()
        requireView().findViewById<TextView>(R.id.tv_land_name).text = land.name
        requireView().findViewById<TextView>(R.id.tv_land_id).text = "#${land.id}"

        // Upload stays disabled until onRouteBuildSuccess reports a valid route.
        this.requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false
        this.rangeBar.attachTo(requireView().findViewById<View>(R.id.vg_range_bar))
        this.initUnit()
        // Shows the three-page land combine guide while TIPS_COMBINE_FIELD is not checked in
        // GuideCheckList; CombineFieldTipAction is the guide's finish action.
        if(GuideCheckList.instance.isNotChecked("TIPS_COMBINE_FIELD")){
            val fg1 = LandCombineGuide1Fragment()
            val fg2 = LandCombineGuide2Fragment()
            val fg3 = LandCombineGuide3Fragment()
            GuidePageStepDialog().addPage(fg1).addPage(fg2).addPage(fg3).setFinishAction(CombineFieldTipAction).show(childFragmentManager,LandCombineGuide1Fragment::class.java.simpleName)
        }

    }

    override fun initListener() {
        with(project.uav){
            // Back closes the page and also tears down the prescription logic.
            this@RoutePlanningContentStandard.requireView().findViewById<ImageButton>(R.id.btn_back)
                .setOnClickListener {
                    onCloseListener?.onClose()
                    prescriptionLogicV2?.destoryLogic()
                }

            this@RoutePlanningContentStandard.rangeBar.setOnRangeOptionListener(
                StartAndGoHomeOptionListener(this@RoutePlanningContentStandard))

            // The upload button builds the DSM route file first in terrain mode 2 (and offers the
            // TPS upload when DEV_TPS is on) before it opens the upload page.
            this@RoutePlanningContentStandard.requireView().findViewById<Button>(R.id.btn_upload)
                .setOnClickListener(RouteUploadClickListener(this@RoutePlanningContentStandard, this))
            // Standby sends the current route through MultUavTaskContainer instead of opening the
            // single-UAV upload page.
            this@RoutePlanningContentStandard.requireView().findViewById<Button>(R.id.btn_standby)
                .setOnClickListener {
                    this@RoutePlanningContentStandard.showUpLoadDialog()
                }

            // Lets the project request a rebuild; the RouteProject passed in is ignored and this
            // page's own buildRoute runs.
            project.requestBuildCallback = object : RequestBuildCallback {
                override fun onRequestBuild(routeContext: RouteProject) {
                    buildRoute()
                }
            }

        }
        this.requireView().findViewById<RouteOptionItemView>(R.id.tv_speed)
            .setOnClickListener(FlightTypeOneClickListener(this@RoutePlanningContentStandard, project.uav))
        this.requireView().findViewById<RouteOptionItemView>(R.id.tv_height)
            .setOnClickListener(FlightTypeTwoClickListener(this@RoutePlanningContentStandard, project.uav))
        // The dosage item opens the spread dialog when the UAV has a spreader, otherwise the spray
        // dialog.
        this.requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
            .setOnClickListener {
                if (SpreadUtil.hasSpread(project.uav)) {
                    showSpreadOptions()
                } else {
                    showSprayOptions()
                }
            }
        // btn_more is hidden, so its land-editor action runs only if the button is made visible
        // elsewhere.
        this.requireView().findViewById<ImageButton>(R.id.btn_more).visibility =
            View.GONE
        this.requireView().findViewById<ImageButton>(R.id.btn_more).setOnClickListener {
            showEditLandFragment()
        }
        this.requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width).setOnClickListener {
        }
        // Dropping lands onto the map combines them into the current route
        map.view.setOnDragListener { _, event ->
            if (event.action == DragEvent.ACTION_DROP) {
                // localState is expected to be a list; any other value, or items that are not
                // ILand, yield an empty list, and onHandleLandDrag does nothing for that.
                val lands = (event.localState as? List<*>)?.filterIsInstance<ILand>().orEmpty()
                onHandleLandDrag(lands, event) {
                    onDragOnField(project.uav, it)
                }
            }
            // Returning true for every drag event keeps the map view receiving the drag, so that
            // ACTION_DROP is delivered to it.
            true
        }
    }

    /**
     * Queues the current UAV, land and route with the project in MultUavTaskContainer behind a
     * loading dialog. The registered callbacks dismiss it and report success (which also closes
     * the page), an error, or a cancel.
     */
    fun showUpLoadDialog() {
        val loadingDialog = LoadingDialog()

        val data = MultUavTaskContainer.Data(project.uav, project.getLand(), project.route)
        data.project = project
        loadingDialog.setCancelVisible(true)
        loadingDialog.setOnCancelClick {
        }
        loadingDialog.setMessage(R.string.main_route_uploading)
        loadingDialog.show(parentFragmentManager)
        // Set after show, so the dialog cannot be dismissed by the user; only the container
        // callbacks or the catch below close it.
        loadingDialog.isCancelable = false
        MultUavTaskContainer.onProgress {
        }
            .onSuccess {
                loadingDialog.dismiss()
                KitUtil.showSuccessToast(R.string.operation_upload_success)
                onCloseListener?.onClose()
            }
            .onError {
                loadingDialog.dismiss()
                KitUtil.showErrorToast(it.message)
            }
            .onCancel {
                loadingDialog.dismiss()
                KitUtil.showToast(R.string.operation_task_cancel)
            }
        // An exception thrown inside add is reported the same way as onError: the dialog is
        // dismissed and the message shown.
        try {
            MultUavTaskContainer.add(data)
        } catch (e: Exception) {
            e.printStackTrace()
            loadingDialog.dismiss()
            KitUtil.showErrorToast(e.message)
        }
    }

    /**
     * Accepts a dropped land for combining only if the drag is for this project's UAV, the land is
     * not already in project.lands, and it passes the spray width and land type checks below. Each
     * rejection shows a toast and returns. An accepted land is appended, its option is stored
     * under its guid, and a combine is requested for the current and new land guids.
     */
    fun onDragOnField(uav: Uav, landHandle: ILand) {

        if (uav.sn != project.uav.sn) {
            return
        }

        val land =
            project.lands.firstOrNull { it == landHandle }
        land?.let {

            KitUtil.showErrorToast(R.string.operation_err_combine_rout_landh_had_exist)
            return
        }
        Log.d("LandCombine", "喷幅： ${project.getLand().sprayWidth} vs ${landHandle.sprayWidth}")
        // Spray widths must differ by at most 0.5: 5.0 against 5.4 passes, 5.0 against 5.6 is
        // rejected.
        if (abs(project.getLand().sprayWidth - landHandle.sprayWidth) > 0.5) {
            KitUtil.showErrorToast(R.string.operation_err_no_same_spray_width)
            return
        }
        if (!(landHandle.type == ILand.LAND_STANDARD)) {   //只支持标准地块合并作业
            KitUtil.showErrorToast(R.string.operation_err_no_support_combine_work)
            return
        }

            project.lands.add(landHandle)
            // The per-land option is recorded from the option as it is at drop time.
            project.fieldOptions[landHandle.guid] = this@RoutePlanningContentStandard.project.option.clone() //记录地块的option

            RoutePlanningManager.requestCombine(uav, arrayListOf(project.getLand().guid, landHandle.guid))
    }

    /**
     * One land runs the block directly. Several lands open a bottom sheet with one item per land,
     * titled with its id and name, and the item's id is used as the index of the chosen land. An
     * empty list does nothing.
     */
    fun onHandleLandDrag(
        landList: List<ILand>,
        event: DragEvent,
        block: (ILand) -> Unit
    ) {
        if (landList.size == 1) {
            block(landList.single())
        } else if (landList.size > 1) {

            val bottomSheetList = BottomSheet.ofList(
                this@RoutePlanningContentStandard.context
            )
            landList.forEachIndexed { index, dropIn ->
                bottomSheetList.addItem(TextBottomSheetItem(context, index).setTitle("#${dropIn.id}  ${dropIn.name}"))
            }
            bottomSheetList.setOnItemClickListener { item ->
                block(landList[item.id])
            }
            bottomSheetList.show()
        }
    }

    /**
     * Every resume takes the first project land again, refreshes the builder's land and round
     * points, and installs the builder on the project before the posted first build.
     */
    override fun onResume() {
        super.onResume()
        // Requires at least one land in project.lands; first() throws on an empty list.
        val land = project.lands.first()
        this.taskLines = cloneLines(land.refLine)
        this.builder.setLand(land)
        this.builder.setRoundPoints(this.roundBoundBuilder.roundPoints)
        this.project.builder = this.builder
        // Panel heights are read inside postUI. The map layout event gets top = top bar + summary
        // height and bottom = option panel height; for example 120 + 80 and 200 pixels give top
        // 200, bottom 200.
        postUI {
            this.updateOptionViews()
            this.buildRoute()
            Bus.post(
                ChangeMapLayoutEvent(
                    mode = 1, top = this@RoutePlanningContentStandard.requireView()
                        .findViewById<ConstraintLayout>(R.id.ly_topbar).height + this@RoutePlanningContentStandard.requireView()
                        .findViewById<LinearLayout>(R.id.ly_summary).height,
                    bottom = this@RoutePlanningContentStandard.requireView()
                        .findViewById<LinearLayout>(R.id.ly_option).height
                )
            )
        }

        // Built only once; on later resumes the existing instance just receives onResume below.
        if (prescriptionLogicV2 == null) {
            prescriptionLogicV2 = PrescriptionLogicV2(
                AccountManager.getInstance().user,
                childFragmentManager, map, PrescriptionManager.default, project
            ).apply {
                // Puts the error message in tv_warning, or a fixed fallback text when the message
                // is null, and marks the warning as owned by the prescription logic.
                errorMessage = {
                    prescriptionErrorStatus = true
                    requireView().findViewById<TextView>(R.id.tv_warning).text =
                        (it.message ?: "处方图发生未知错误")
                    requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
                }
                clearError = {
                    if (prescriptionErrorStatus)
                        requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.GONE
                    prescriptionErrorStatus = false
                }
                setLand(this@RoutePlanningContentStandard.project.lands.first())
            }
        }
        prescriptionLogicV2?.onResume()
    }

    /**
     * EventBus handler; it runs only while this object is registered with the bus.
     */
    @Subscribe
    fun prescriptionClick(prescriptionClick: PrescriptionClick) {
        prescriptionLogicV2?.showMenuDialog()
    }

    /**
     * Clears the map layout insets. It saves the option under GLOBAL and under the UAV serial, and
     * saves the land's start and end indices under its guid. A UAV without a serial throws a
     * NullPointerException here.
     */
    override fun onPause() {
        super.onPause()
        postUI {
            Bus.post(ChangeMapLayoutEvent(1, 0, 0))
        }
        ProfileUtil.putObject(
            "ROUTE_OPTION", "GLOBAL",
            STANDARD_ROUTE_OPTION, option
        )
        ProfileUtil.putObject(
            "ROUTE_OPTION",
            project.uav.sn ?: throw NullPointerException(),
            STANDARD_ROUTE_OPTION,
            this.option
        )
        val land = project.getLand()
        ProfileUtil.putInt(
            "ROUTE_OPTION",
            land.guid,
            "OPT_START",
            option.startIndex
        )
        ProfileUtil.putInt("ROUTE_OPTION", land.guid, "OPT_END", option.endIndex)
        prescriptionLogicV2?.onPause()
    }

    /**
     * Settles the home point on the calling thread, then builds on a background Task under
     * _syncObject. The background steps are checks, builder setup from the UAV state, the build,
     * and filling in the route's identity and action. Any exception, including checkRange's
     * conflict, goes to the error branch; success stores the route in project.route before
     * updating the views.
     */
    override fun onBuildRoute() {
        val option = this.option
        val uav = project.uav
        val land = project.getLand()

        val goHomeInfo = option.goHome
        // With go-home index 0 the home point follows the UAV, so it is refreshed from flight
        // controller data on every build.
        if (goHomeInfo.index == 0) {
            goHomeInfo.homePoint.latitude = uav.fcData.latitude
            goHomeInfo.homePoint.longitude = uav.fcData.longitude
        }
        // A home point with a zero latitude or longitude is treated as unset: resetHome runs, then
        // the UAV position is used.
        if (abs(option.goHome.homePoint.latitude) <= 0 || abs(option.goHome.homePoint.longitude) <= 0) {
            option.goHome.resetHome()
            option.goHome.homePoint.latitude = uav.fcData.latitude
            option.goHome.homePoint.longitude = uav.fcData.longitude
        }
        Task.singleTask {
            synchronized(_syncObject) {
                this.checkBefore()
                val info = uav.moduleManager.find(0x01)
                // Route section info is written only when module 0x01 is found and its firmware is
                // newer than 1.84.0 as converted by Version.toLong.
                val writeRouteSection =
                    info != null && info.firmwareVersion > Version.toLong("1.84.0")

                option.writeRouteSectionInfo = writeRouteSection

                val availableFlightTime = BatteryOfFlightTime.getAvailableFlightTime(uav)

                // Runs inside the task so that a range conflict with another UAV fails the build
                // rather than the caller.
                this.checkRange()

                UavParams.isAutoObstacleAvoidAvailable(uav)

                builder.setLand(land)
                builder.params.isObstacleAvoid = !AppConfig.DEBUG.DISABLE_OBSTACLE_AVOID
                builder.setOption(option.clone() as StandardRoute.Option)
                // Available flight time from the battery caps the route; it is converted to Long
                // for the builder.
                builder.setMaxFlightTime(availableFlightTime.toLong())
                builder.setTakeOffPoint(
                    uav.fcData.latitude,
                    uav.fcData.longitude,
                    uav.fcData.altitude
                )
                builder.breakPoint = project.breakPoint
                // hasXsense depends on whether module 0x15 is online.
                builder.hasXsense = uav.moduleManager.isOnline(0x15)
                val route = builder.build()

                // The id is the current UTC time. The sequence is one more than getMaxId for this
                // contract uid and land guid; for example, 7 gives 8.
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

                if (option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    option.terrain.dsmDataLevel = DSMUtil.DSM_LEVEL
                }
                //设置作业类型
                if (AppConfig.DEBUG.NO_SPRAY) {
                    route.action = 100
                } else {
                    // Module 0x0a takes precedence and gives action 101. Otherwise module 0x19
                    // gives 102, and no match gives 100, the same as NO_SPRAY.
                    if (uav.moduleManager.contain(0x0a)) {
                        route.action = 101
                    } else {
                        if (uav.moduleManager.contain(0x19)) {
                            route.action = 102

                            // Spread points come from SpreadGrid at the configured distance;
                            // distance 0 gives no points, and onRouteBuildSuccess then leaves
                            // pointDosage alone.
                            option.spread.contortPoints = if (option.spread.distance != 0.0) {
                                SpreadGrid.compute(land, route, option.spread.distance)
                            } else {
                                emptyList()
                            }
                        } else {
                            route.action = 100
                        }
                    }
                }
                // The built route is the task's result and reaches the success block below.
                route

            }
        }.success {
            project.route = it
            onRouteBuildSuccess(it)
        }.error {
            safeUI {
                onRouteBuildFailure(it)
            }
        }.start()
    }

    /**
     * Fills the summary from the route's summary bundle and the current option. It sets spread or
     * spray dosage, shows the build-state warning for an invalid route, and colours the total
     * dosage against tank capacity. It enables upload only for a valid route, then notifies the
     * prescription logic and the build listener.
     */
    private fun onRouteBuildSuccess(route: Route<*>) {
        safeUI {
            val uav = project.uav
            val route = route
            // project.option is the same object that this.option casts, so the spread changes
            // below act on the live option.
            val option = project.option
            this.requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.GONE

            // Area comes from the summary's area_size, 0.0 when absent, converted from the
            // standard unit to the default area unit.
            val areaSize = AreaUnits.getDefault().convertFromStandard(
                route.summary.getDouble(
                    "area_size",
                    0.0
                )
            )
            this.requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width).setValue(
                KitUtil.lengthUnit().convertFromStandard(
                    this.option.sprayWidth
                )
            )
            this.requireView().findViewById<NumberNamedView>(R.id.tv_summary_size).setValue(areaSize)
            this.requireView().findViewById<TextNamedView>(R.id.tv_summary_time)
                .setText(TimeFormat.formatSeconds(route.summary.getInt(
                    "estimate_time"
                ).toLong()))

            if (SpreadUtil.hasSpread(uav)) {

                // Adjusts spread dosage to SpreadUtil's range for this route before it is shown.
                correctSpreadDosage(uav,this.option)
                this.requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue(
                    Units.spreadDosage.format(
                        option.spread.dosage
                    ).toString()
                )

                Units.spreadDosage.toLocal(option.spread.dosage)

                // pointDosage divides the total dosage over the grid points. For example, dosage
                // 10, areaSize 30, scaleFactor 15 and 20 points give 10 × (30 / 15) / 20 = 1.
                if (option.spread.distance != 0.0) {
                    option.spread.pointDosage =
                        option.spread.dosage * (areaSize / AreaUnits.getDefault().scaleFactor) / option.spread.contortPoints.size
                }
                // Spread total is per-area dosage times area in default units; for example, 10 ×
                // 30 = 300.
                this.requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setText(
                    Units.spreadDosage.format(
                        option.spread.dosage * areaSize
                    ).toString()
                )
            } else {
                // Spray total is sprayDosage divided by scaleFactor times area, or 0 when spraying
                // is off. For example, 15 / 15 × 20 = 20.
                this.requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValue(
                    (if (option.sprayEnabled) option.sprayDosage / AreaUnits.getDefault().scaleFactor else 0.0) * areaSize
                )
            }

            // Bit 0x02 of build_state is checked before 0x01, so state 3 shows the collision
            // warning; a state with neither bit shows the generic invalid text.
            if (!route.isValid) {
                val state = route.summary.getInt("build_state")
                this.requireView().findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
                when {
                    (state and 0x02) == 0x02 -> {
                        this.requireView().findViewById<TextView>(R.id.tv_warning).setText(R.string.main_routeCreator_warning_collision)
                    }
                    (state and 0x01) == 0x01 -> {
                        this.requireView().findViewById<TextView>(R.id.tv_warning).setText(R.string.main_routeCreator_warning_impossible)
                    }
                    else -> {
                        this.requireView().findViewById<TextView>(R.id.tv_warning).setText(R.string.main_routeCreator_warning_invalid)
                    }
                }
            }
            // For spraying only, the total dosage turns red when the estimate_dosage summary value
            // exceeds the UAV's spray capacity, otherwise normal text colour.
            if (SpreadUtil.hasSpread(uav).not()) {
                val estimateDosage = route.summary.getDouble(
                    "estimate_dosage"
                )
                if (estimateDosage > uav.sprayData.capacity) {
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValueTextColor(
                        Res.getColor(R.color.base_color_red)
                    )
                } else {
                    requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage).setValueTextColor(
                        Res.getColor(R.color.base_color_text)
                    )
                }

            }
            requireView().findViewById<Button>(R.id.btn_upload).isEnabled = route.isValid
            prescriptionLogicV2?.genreatorPrescriptionRouter()
            onRouteBuildListener?.onRouteBuildSuccess(project)
        }
    }

    /**
     * Typed view of project.option; reading it throws if project.option is not a
     * StandardRoute.Option. Reassigning project.option, as initOption does, changes what it
     * returns.
     */
    internal val option: StandardRoute.Option
        get() = project.option as StandardRoute.Option

    /**
     * Throws when another deployed UAV is running or paused on a StandardRoute for the same land
     * id and its reference-line range overlaps this option's. Each range is taken as (start, end)
     * in sequence order and swapped otherwise.
     */
    private fun checkRange() {
        val option = option
        val land = project.lands.first()

        val dro = if (option.isSequenceIndex()) {
            Pair(option.startIndex, option.endIndex)
        } else {
            Pair(option.endIndex, option.startIndex)
        }
        // The project's own UAV is skipped, so only other deployed UAVs can block the build.
        UavManager.getDeploys().forEach { uav ->
            if (uav.sn == project.uav.sn) {
                return@forEach
            }
            if ((uav.taskData.status == TaskStatus.RUNNING ||
                uav.taskData.status == TaskStatus.PAUSED) &&
                uav.taskData.route != null &&
                uav.taskData.route is StandardRoute &&
                land.id == uav.taskData.landId
            ) {
                val route = uav.taskData.route as StandardRoute
                val opts = route.option
                val dro2 = if (opts.isSequenceIndex()) {
                    Pair(opts.startIndex, opts.endIndex)
                } else {
                    Pair(opts.endIndex, opts.startIndex)
                }
                if (isRangeIntersect(dro.first, dro.second, dro2.first, dro2.second)) {
                    throw RuntimeException(Res.getString(R.string.route_creator_range_error))
                }
            }
        }

    }

    /**
     * Keeps only reference lines whose type is 1; the same line objects are placed in the new
     * list.
     */
    private fun cloneLines(refLine: List<IRefLine>): List<IRefLine> {
        val lines = mutableListOf<IRefLine>()
        refLine.forEach {
            if (it.type == 1) {
                lines.add(it)
            }
        }
        return lines
    }

    /**
     * Closed ranges overlap when the larger start does not pass the smaller end. For example, 1-3
     * and 3-6 give 3 <= 3, true; 1-2 and 3-6 give 3 <= 2, false. Each pair is expected as start <=
     * end.
     */
    private fun isRangeIntersect(aStart: Int, aEnd: Int, bStart: Int, bEnd: Int): Boolean {
        return max(aStart, bStart) <= min(aEnd, bEnd)
    }

    /**
     * Builds the option for this page from saved values and the UAV's current state, then runs
     * correctOptions. Later sources override earlier ones: the global option, then the option
     * saved under the UAV serial, then guide point records and land indices.
     */
    private fun initOption() {
        val uav = project.uav
        val land = project.getLand()
        // The serial is required both as a profile scope and in the guide point key, so a missing
        // serial stops the page.
        val sn = uav.sn ?: throw RuntimeException("UAV SN is NULL")
        val landId = land.guid
        var o1 = ProfileUtil.getObject(
            "ROUTE_OPTION",
            "GLOBAL",
            STANDARD_ROUTE_OPTION,
            StandardRoute.Option::class.java
        )
        // Each loaded option gets resetHome, so a stored home point is not carried over.
        if (o1 != null) {
            project.option = o1
            option.goHome.resetHome()
        }
        o1 = ProfileUtil.getObject(
            "ROUTE_OPTION",
            sn,
            STANDARD_ROUTE_OPTION,
            StandardRoute.Option::class.java
        )
        if (o1 != null) {
            project.option = o1
            option.goHome.resetHome()
        }

        val option = option
        // Guide points are cleared first, so only a record accepted below can bring them back.
        option.start.guidePoints.clear()
        option.goHome.guidePoints.clear()

        // The record is keyed by serial and land guid and checked against the UAV position. -2 and
        // -1 show warnings; 1 restores the start guide points and the go-home index, guide points,
        // name and point; any other value keeps the cleared state.
        ProfileUtil.getObject(
            "ROUTE_OPTION",
            "${sn}_${landId}",
            "GUIDEPOINT_UPDATE_INFO",
            GuidePointUpdateInfo::class.java
        )?.also { info ->
            val from = LatLng(uav.fcData.latitude, uav.fcData.longitude)
            when (info.checkExpired(from)) {
                -2 -> {
                    KitUtil.showToast(R.string.guide_point_warning_1)
                }
                -1 -> {
                    KitUtil.showToast(R.string.guide_point_warning_2)
                }
                1 -> {
                    info.startOption?.run {
                        option.start.guidePoints = guidePoints
                    }
                    info.goHomeOption?.run {
                        option.goHome.index = index
                        option.goHome.guidePoints = guidePoints
                        option.goHome.homeName = homeName
                        option.goHome.homePoint = homePoint
                    }
                }
                else -> {
                }
            }
        }
        val autoOa = option.autoObstacleAvoid
        // Obstacle avoidance stays on only if it was on and the UAV supports it; Kotlin's and on
        // Booleans is a logical AND that evaluates both sides.
        option.autoObstacleAvoid = UavParams.isAutoObstacleAvoidAvailable(uav) and autoOa

        // Standard paths are the default; only the recovery branch below can switch to round
        // paths.
        option.paths = StandardRoute.Option.PATH_STANDARD

        if (land.type == ILand.LAND_STANDARD) {
            option.sprayWidth = land.sprayWidth
            // Stored start defaults to 0 and end to 3, and out-of-range values fall back to 0. For
            // example, 4 lines with a stored start of 6 and end of 3 give start 0, end 3. With no
            // reference lines, both are 0.
            var startIndex = ProfileUtil.getInt(
                "ROUTE_OPTION",
                land.guid,
                "OPT_START",
                0
            )
            val endIndex = ProfileUtil.getInt(
                "ROUTE_OPTION", land.guid, "OPT_END", 3
            )
            if (land.refLine.isNotEmpty()) {
                if (startIndex >= land.refLine.size) {
                    startIndex = 0
                }
                if (endIndex < land.refLine.size) {
                    option.endIndex = endIndex
                } else {
                    option.endIndex = 0
                }
                option.startIndex = startIndex
            } else {
                option.startIndex = 0
                option.endIndex = 0
            }

            // In a recovery with a break point inside its route, the range comes from that route's
            // option. The first task waypoint from the break point on then decides the start: a
            // round waypoint switches to round paths starting at its index. Otherwise that route's
            // paths are kept and the waypoint's ref_index becomes the start.
            if (project.isRecovery()) {
                val bp = project.breakPoint
                val route = bp?.route
                if (bp != null && route != null && bp.pointIndex > -1 && bp.pointIndex < route.wayPoints.size) {
                    val routeInfo = route.option as StandardRoute.Option
                    option.startIndex = routeInfo.startIndex
                    option.endIndex = routeInfo.endIndex

                    for (i in bp.pointIndex until route.wayPoints.size) {
                        val point = route.wayPoints[i]
                        if (point.isRefType(WayPoint.REF_TYPE_TASK)) {
                            if (point.isRefType(WayPoint.REF_TYPE_ROUND)) {
                                option.paths = StandardRoute.Option.PATH_ROUND
                                option.round.startIndex = point.index
                            } else {
                                option.paths = (route.option as StandardRoute.Option).paths
                                option.startIndex = point.ref_index
                            }
                            break
                        }
                    }
                }
            }
        }

        correctOptions()
    }

    /**
     * Gets the dosage range from the spray profile, passing 4 when sprayOpenAll is set and 2
     * otherwise, with the option's width and speed. An enabled project limit then narrows it: each
     * positive limit value is scaled by 0.0015. For example, sprayLimitMax 1000 caps the maximum
     * at 1.5. The result goes to project.dosageRange.
     */
    private fun correctMaxDosage() {
        val uav = project.uav
        val profile = uav.sprayData.profile
        var maxDosage = profile.getMaxDosagePerArea(
            if (option.sprayOpenAll) 4 else 2,
            option.sprayWidth, option.speed
        )
        var minDosage = profile.getMinDosagePerArea(
            if (option.sprayOpenAll) 4 else 2,
            option.sprayWidth, option.speed
        )
        val limit = project.limit
        if (limit != null && limit.isEnabled) {
            if (limit.sprayLimitMax > 0) {
                maxDosage = min(limit.sprayLimitMax * 0.0015, maxDosage)
            }
            if (limit.sprayLimitMin > 0) {
                minDosage = max(limit.sprayLimitMin * 0.0015, minDosage)
            }
        }
        project.dosageRange.maxDosage = maxDosage
        project.dosageRange.minDosage = minDosage
        Log.d(
            "DEBUG",
            "sprayWidth: ${option.sprayWidth}, speed: ${option.speed}, max: $maxDosage, min: $minDosage"
        )
    }

    /**
     * Speed is corrected first because the dosage range and the atomization cap below are computed
     * from option.speed; height is corrected last. With a spreader, the spray strategy is set to 0
     * and the jet volume to 100. Otherwise, spray dosage is corrected and the atomization level is
     * capped at the profile's maximum for that dosage.
     */
    internal fun correctOptions() {
        val uav = project.uav
        val option = this.option
        RouteOptionCorrector.correctSpeed(uav,option,project.limit)
        correctMaxDosage()
        if (SpreadUtil.hasSpread(uav)) {
            option.sprayStrategy = 0
            option.spread.jetVolume = 100.0
        } else {
            val profile = uav.sprayData.profile
            RouteOptionCorrector.correctDosage(profile,option)

            option.sprayAtomLevel = min(
                profile.getMaxAtomLevel(
                    option.sprayDosage,
                    if (option.sprayOpenAll) 4 else 2,
                    option.sprayWidth, option.speed
                ), option.sprayAtomLevel
            )
        }

        RouteOptionCorrector.correctHeight(uav,option,project.limit)
    }

    /**
     * Pushes the option into the speed, height and dosage items and the range bar; it only reads
     * the option, except for the granule reset in checkGranuleList.
     */
    internal fun updateOptionViews() {
        val option = this.option

        requireView().findViewById<RouteOptionItemView>(R.id.tv_speed).setName("${Res.getString(R.string.route_option_speed)} (${Units.speed.symbol()})")
        requireView().findViewById<RouteOptionItemView>(R.id.tv_speed)
            .setValue(Units.speed.format(option.speed).toString())
        requireView().findViewById<RouteOptionItemView>(R.id.tv_speed)
            .setOtherText(if (option.autoObstacleAvoid) Res.getString(R.string.operation_0228_277) else null)

        requireView().findViewById<RouteOptionItemView>(R.id.tv_height).setName("${Res.getString(R.string.route_option_height)} (${Units.height.symbol()})")
        requireView().findViewById<RouteOptionItemView>(R.id.tv_height)
            .setValue(Units.height.format(option.height).toString())
        requireView().findViewById<RouteOptionItemView>(R.id.tv_height)
            .setOtherText(TerrainRes.getTerrainModeStringOrEmpty(option.terrain.mode))

        val uav = project.uav
                if (SpreadUtil.hasSpread(uav)) {
                    checkGranuleList(uav, option)
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                        .setName("${Res.getString(R.string.route_option_spray_dosage)} (${Units.spreadDosage.symbol})")
                } else {
                    // With no atomization info for the current level, the droplet diameter shows
                    // as 0um.
                    val info = project.uav.sprayData.profile.getAtomInfoByLevel(option.sprayAtomLevel)
                    val value = if (info == null) 0.0 else info.diameter
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                        .setName("${Res.getString(R.string.route_option_spray_dosage)} (${Units.sprayDosage.symbol()})")
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                        .setValue(Units.sprayDosage.format(option.sprayDosage).toString())
                    requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
                        .setOtherText("${FloatFormat.f0(value)}um")
                }
        // Paths is a bit set; the standard bit shows the work range one-based. For example,
        // indices 0 and 0 show "1", and 1 and 4 show "2-5". The round bit adds a subtitle.
        if ((option.paths and StandardRoute.Option.PATH_STANDARD) == StandardRoute.Option.PATH_STANDARD) {
            var start = this.option.startIndex
            var end = this.option.endIndex
            if (start == end) {
                start++
                rangeBar.setWorkText("$start")
            } else {
                start++
                end++
                rangeBar.setWorkText("$start-$end")
            }
        } else {
            rangeBar.setWorkText("")
        }
        if ((option.paths and StandardRoute.Option.PATH_ROUND) == StandardRoute.Option.PATH_ROUND) {
            rangeBar.setWorkTextSub(Res.getString(R.string.operation_0228_132))
        } else {
            rangeBar.setWorkTextSub("")
        }
        rangeBar.update(project)
    }

    /**
     * Without a selected granule, the dosage item is blanked and the spread distance, name and
     * factor are reset. With one, its name and actual factors are set, and distance drops to 0
     * when the spreader reports no rollers.
     */
    private fun checkGranuleList(uav: Uav, option: StandardRoute.Option) {
        val currentGranule = uav.spreadData.granuleManager.selectedGranule

        if (currentGranule == null) {
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setOtherText("")
            requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage).setValue("")
            option.spread.distance = 0.0
            option.spread.granuleName = ""
            option.spread.granuleFactor = intArrayOf(0)
        } else {
            initGranuleConfig(option, currentGranule)

            if (uav.spreadData.rollerNumber == 0) {
                option.spread.distance = 0.0
            }
        }
    }

    private fun initGranuleConfig(option: StandardRoute.Option, granule: SpreadCalibrationV2.GranuleConfig) {

        option.spread.granuleName = granule.name
        option.spread.granuleFactor = granule.actual
        requireView().findViewById<RouteOptionItemView>(R.id.tv_dosage)
            .setOtherText(granule.name)
    }

    private fun initUnit() {
        if (SpreadUtil.hasSpread(project.uav)) {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
                .setName(Res.getString(R.string.operation_spread_width))
        }
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_spray_width)
            .setUnit(KitUtil.lengthUnit())
        requireView().findViewById<NumberNamedView>(R.id.tv_summary_size)
            .setUnit(KitUtil.areaUnit())
        if (SpreadUtil.hasSpread(project.uav)) {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                .setName(Res.getString(R.string.operation_spread_est_dosage))
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                .setUnitText(Units.spreadDosage.weightSymbol)
        } else {
            requireView().findViewById<NumberNamedView>(R.id.tv_summary_dosage)
                .setUnit(KitUtil.volumeUnit())
        }
    }

    /**
     * Adds the range dialog into vg_route with this project, round points, option and land. Its
     * change callback refreshes the views and rebuilds.
     */
    fun showRangePanel() {
        val fragmentManager = parentFragmentManager
        val option =
            StandardRouteOptionDialogRange()
        option.project = project
        option.roundPoints = this.roundBoundBuilder.roundPoints
        option.option = this.option
        option.land = project.getLand()

        option.onChangedListener = {
            updateOptionViews()
            buildRoute()
        }

        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.vg_route, option, "FG_ROUTE_STANDARD_RANGE")
        transaction.commit()
    }

    /**
     * Requires a built route. Prescription data is attached only when the prescription logic
     * reports it usable, switched on and its weights uploaded. After a successful upload the page
     * closes only if the fragment is still added.
     */
    internal fun gotoUploadPage(uav: Uav) {
        if (project.route == null) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_no_route))
            return
        }
        val dialog = RouteStarterConfirmDialog()
        dialog.project = project
        if (prescriptionLogicV2?.judgePrescriptionUsefully == true && prescriptionLogicV2?.prescriptionSwitch == true && prescriptionLogicV2?.getUploadWeightsDataSuccess() == true) {
            dialog.bean = prescriptionLogicV2?.getCurrentData()?.orginData
        }
        dialog.setOnUploadListener(object : RouteStarterConfirmDialog.OnUploadListener {
            override fun onSuccess() {
                if (!isAdded) {
                    return
                }
                onCloseListener?.onClose()
            }

            override fun onFailure() {
            }
        })
        dialog.show(childFragmentManager)
    }

    /**
     * A failed build disables upload and is passed to the build listener with the project.
     */
    fun onRouteBuildFailure(error: Throwable) {
        requireView().findViewById<Button>(R.id.btn_upload).isEnabled = false
        onRouteBuildListener?.onRouteBuildFailure(project, error)
    }

    /**
     * After the dialog completes, correctOptions runs on the new values before the views update
     * and the route rebuilds; showSprayOptions does the same.
     */
    private fun showSpreadOptions() {
        val dialog = StandardRouteOptionDialogSpread()
        dialog.routeContext = project
        dialog.setOnValueChangedListener(object: OnValueChangedListener<Any>{
            override fun onValueChangeCompleted(progress: Int, value: Any?) {
                correctOptions()
                updateOptionViews()
                buildRoute()
            }
        })
        dialog.show(childFragmentManager)
    }

    private fun showSprayOptions() {
        val dialog = StandardRouteOptionDialogSpray()
        dialog.project = project
        dialog.type = 0
        dialog.setOnValueChangedListener(object: OnValueChangedListener<Any>{
            override fun onValueChangeCompleted(progress: Int, value: Any?) {
                correctOptions()
                updateOptionViews()
                buildRoute()
            }
        })
        dialog.show(childFragmentManager)
    }

    /**
     * Keeps the old dosage when SpreadUtil reports minValue < maxValue. Otherwise it sets
     * max(min(old, minValue), maxValue). For minValue 5, maxValue 3 and old 10: min(10, 5) = 5,
     * then max(5, 3) = 5. A null from SpreadUtil throws at the !! checks.
     */
    private fun correctSpreadDosage(uav: Uav, option: StandardRoute.Option) {
        val oldDosage = option.spread.dosage
        Log.d("SpreadDosage","currentValue -》${oldDosage}")
        val (minValue, maxValue) = SpreadUtil.calculateDosage(uav,option, project.route)

        Log.d(
            "SpreadDosage","currentValue -》${oldDosage},${minValue},${maxValue}"
        )
        option.spread.dosage = if (minValue!! < maxValue!!) {
            oldDosage
        } else {
            max(min(oldDosage, minValue), maxValue)
        }
    }

    /**
     * Prescription logic is torn down on every stop; the field keeps the instance, so the next
     * onResume calls onResume on it instead of creating a new one.
     */
    override fun onStop() {
        super.onStop()
        prescriptionLogicV2?.destoryLogic()
    }
    override fun onDestroy() {
        super.onDestroy()

    }

    private fun showEditLandFragment() {
        this.showOptionPage(this.editLandFragment)
    }

    /**
     * Makes the edited land the only land in the overlay and in project.lands, which drops any
     * combined lands, then rebuilds.
     */
    private fun refreshOverlay(land: ILand) {
        routeDesignOverlay.data.lands = listOf(land)
        routeDesignOverlay.update()
        project.lands = mutableListOf(land)
        buildRoute()
    }
}
