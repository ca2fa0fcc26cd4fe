/*
 * Builds the operation home screen and keeps its map area sized to the panels around it. onCreate
 * opens the per-user stores using the signed-in user's guid, registers the prescription algorithms
 * and restores the land progress option. initView then places the map, UAV selector, contract bar
 * and warning board fragments and builds the sliding drawer. Between onResume and onPause the
 * fragment is registered on Bus and observes ContractManager.contractChanged. ChangeMapLayoutEvent
 * switches between a default layout and a route-planning layout, and both paths finish in
 * changeMapLayout, which sets the map container's top and bottom margins.
 */
package com.ralranix.agri.operation.app.home

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer

import com.xa.kit.widget.rc.RCManager
import com.xa.kit.widget.rc.RcDetailDialog
import com.xa.kit.widget.rc.RcWidget
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import com.xa.xdk.gis.db.GisSurveyTaskManager
import com.xa.xdk.update.app.AppUpdateManager
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.config.SPUtils
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.tilesource.NDVITileSource
import com.ralranix.agri.navigation.OnNavItemCallback
import com.ralranix.agri.navigation.config.NavItemConfig
import com.ralranix.agri.navigation.model.NavItem
import com.ralranix.agri.navigation.ui.NavVersionItemView
import com.ralranix.agri.navigation.ui.SlidingMenuFragment
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.drawer.emulator.FcEmulatorFragment
import com.ralranix.agri.operation.app.home.drawer.emulator.UserEmulatorFragment
import com.ralranix.agri.operation.app.home.drawer.etc.QAFragment
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.event.uav.UavSelectedEvent
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.listener.OnUavSelectorEventListener
import com.ralranix.agri.operation.base.map.osmdroid.MapCameraManager
import com.ralranix.agri.operation.base.map.util.UavMapOverlayGroup
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.glide.ImageLoadUtils
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.etc.express.ExpressRouteEditorOverlay
import com.ralranix.agri.operation.component.etc.express.ExpressUtil
import com.ralranix.agri.operation.component.map.view.MapFragment
import com.ralranix.agri.operation.component.problem.warningboard.WarningBoardFragment
import com.ralranix.agri.operation.component.route.RoutePlanningFragmentV2
import com.ralranix.agri.operation.component.route.upload.MultUavTaskContainer
import com.ralranix.agri.operation.component.route.util.LandProgressOption
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.ralranix.agri.operation.component.task.contract.ContractBarFragment
import com.ralranix.agri.operation.component.task.contract.ContractDialog
import com.ralranix.agri.operation.component.task.contract.ContractInfo
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.component.task.land.LandListFragmentV2
import com.ralranix.agri.operation.component.uav.MultUavTaskFragment
import com.ralranix.agri.operation.component.uav.UavDataLooper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.UavSelectFragment
import com.ralranix.agri.operation.view.ScrollInterceptFrameLayout
import com.ralranix.agri.prescription.PrescriptionManager
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean
import com.dorravia.support.geo.LatLng

import org.greenrobot.eventbus.Subscribe

class HomeFragment : BaseFragment() {

    /**
     * The flag lives in the companion, so it outlives any single HomeFragment instance in the
     * process, and a recreated fragment skips the registration below.
     */
    private companion object {
        // The UAV data listener is process-wide and is added only once.
        var uavDataListenerAdded = false
    }

    /**
     * Assigned in initView and shown or hidden with commitNow by the two layout switchers.
     */
    var uavSelectFragment: UavSelectFragment? = null
    private var mainLifecycleObserver: MainLifecycleObserver? = null
    /**
     * Assigned each time the multi-UAV task button is tapped. Nothing in this class clears it, so
     * the layout switchers act on the most recently created task fragment.
     */
    var multUavTaskfragment: MultUavTaskFragment? = null
    /**
     * Set through the UavSelectFragment callback. It is read only by changeLayoutForDefault, and
     * only when DEV_MULTI_UAV_ROUTE_READY is on.
     */
    var isShowMultUavTaskButton = false

    override fun getLayoutId() = R.layout.operation_fragment_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added to this fragment's lifecycle here and removed in onDestroy, which pairs the two
        // calls across the fragment's lifetime.
        mainLifecycleObserver = MainLifecycleObserver(requireContext())
        mainLifecycleObserver?.let {
            lifecycle.addObserver(it)
        }
        // The stores are opened with the guid from OperationGlobal.user before initPrescription
        // and the listener registration run, so later code in this method finds them initialised.
        val app = KitUtil.app
        val guid = OperationGlobal.user.guid
        PrivateDB.init(app, guid, "")
        GisSurveyTaskManager.setDefault(app, guid)
        SettingHelper.init(app, guid)
        RouteRecordDatabase.init(app, guid)

        initPrescription()

        // Checking the flag first keeps a recreated fragment from adding a second listener to the
        // shared looper. For each UAV update, the listener asks MultUavTaskContainer to recover
        // that UAV.
        if (!uavDataListenerAdded) {
            uavDataListenerAdded = true
            UavDataLooper.INSTANCE.addListener(object : UavDataLooper.UavDataUpdatedListener {
                override fun onUavDataUpdated(uav: Uav) {
                    MultUavTaskContainer.recover(uav)
                }
            })
        }

        // In QA builds the maximum RC distance is read from shared preferences, with 1000 when the
        // key is absent. Any exception leaves the previous value of FOR_QA_MAX_RC_DISTANCE
        // unchanged.
        if (AppConfig.DEBUG.FOR_QA_TEST) {
            try {
                AppConfig.DEBUG.FOR_QA_MAX_RC_DISTANCE = SPUtils.getInstance(
                    requireContext()
                ).getInt("QA_MAX_RC_DISTANCE", 1000)
            } catch (e: Exception) {
            }
        }

        // ETC_HEIGHT_MAX is set to false just before the check, so the branch runs on each
        // onCreate and the update manager is attached for the account user's guid.
        AppConfig.USER.ETC_HEIGHT_MAX = false
        if (!AppConfig.USER.ETC_HEIGHT_MAX) {
            AppUpdateManager.attach(requireActivity(), AccountManager.getInstance().user.guid)
        }

        if (AppConfig.DEBUG.DEV_PRESCRIPTION) {
            NDVITileSource.init()
        }

        // The saved option is read from the profile store under the "User" namespace, using the
        // account guid and the "land_progress_option" key.
        try {
            //land progress option
            val localOption = ProfileUtil.getObject(
                "User",
                AccountManager.getInstance().user.guid,
                "land_progress_option",
                LandProgressOption::class.java
            )
            // Only two fields are copied into the shared LandUtil.landProgressOption object, not a
            // replacement object, so code already holding that object sees the restored values. A
            // null result leaves the defaults, and exceptions are printed and ignored.
            localOption?.let {
                LandUtil.landProgressOption.todayOnly = localOption.todayOnly
                LandUtil.landProgressOption.startDateTime = localOption.startDateTime
                Log.d("jdoe", "load progress option: ${localOption}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Initialises the prescription store first, then hands the manager three algorithm beans in
     * the order cvi, hsv, ndvi. Each bean carries a name, description, display name and version.
     */
    private fun initPrescription() {
        PrescriptionManager.default.initStore(requireContext())

        val cviAlgorithmBean = PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean()
        cviAlgorithmBean.name = "cvi"
        cviAlgorithmBean.description = "利用颜色进行权重计算"
        cviAlgorithmBean.chineseName = "CVI植被指数"
        cviAlgorithmBean.version = "v3.9.4"

        val hsvAlgorithmBean = PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean()
        hsvAlgorithmBean.name = "hsv"
        hsvAlgorithmBean.description = "利用色调、饱和度、明度进行权重计算"
        hsvAlgorithmBean.chineseName = "HSV植被指数"
        hsvAlgorithmBean.version = "v4.3.4"

        val ndviAlgorithmBean = PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean()
        ndviAlgorithmBean.name = "ndvi"
        ndviAlgorithmBean.description = ""
        ndviAlgorithmBean.chineseName = "NDVI植被指数"
        ndviAlgorithmBean.version = "v1.0.0"

        val bs = arrayListOf(cviAlgorithmBean, hsvAlgorithmBean, ndviAlgorithmBean)
        PrescriptionManager.default.setAlgorithmsBeans(bs)
    }

    /**
     * Looks up a RoutePlanningFragmentV2 left in the child fragment manager by its class
     * simple-name tag. It removes that fragment with commitNow, so the removal is complete before
     * onStart returns.
     */
    override fun onStart() {
        super.onStart()
        childFragmentManager.findFragmentByTag(RoutePlanningFragmentV2::class.java.simpleName)
            ?.let {
                if (it is RoutePlanningFragmentV2) {
                    childFragmentManager.beginTransaction().remove(it).commitNow()
                }
            }
    }

    /**
     * Contracts are loaded before the observer is attached. The observer uses this fragment as
     * lifecycle owner and is removed again in onPause.
     */
    override fun onResume() {
        super.onResume()
        ContractManager.load()
        ContractManager.contractChanged.observe(this, observer)
        Bus.register(this)
        // The post comes after Bus.register, so this fragment's own onChangeMapLayoutEvent can
        // receive mode 0 and apply the default layout on every resume.
        Bus.post(ChangeMapLayoutEvent(0))

        // The express overlay is created only when the overlay stored under "MAP_OVERLAY_EXPRESS"
        // is not already an ExpressRouteEditorOverlay, so repeated resumes do not add another one.
        // A saved path is loaded on each resume but is applied only to a newly created overlay.
        if (AppConfig.DEBUG.DEV_EXPRESS) {
            (Components.of(requireActivity()).get("map") as IMap?)?.let {
                val path = ExpressUtil.loadPath()
                val overlay = it.overlayManager.getOverlay("MAP_OVERLAY_EXPRESS")
                if (overlay !is ExpressRouteEditorOverlay) {
                    val o = ExpressRouteEditorOverlay(it)
                    if (path != null) {
                        o.setData(path)
                    }
                    it.overlayManager.add(o, "MAP_OVERLAY_EXPRESS")

                    // The overlays are copied into a list first, so the loop walks a snapshot
                    // while bringToFront reorders the manager.
                    val os = arrayListOf<IMapOverlay>()
                    for (overlay in it.overlayManager.overlays()) {
                        os.add(overlay)
                    }

                    // Overlays whose id starts with "OVERLAY_UAV_" are brought forward so that
                    // they sit above the express overlay just added.
                    os.forEach { overlay ->
                        if (overlay.id.startsWith("OVERLAY_UAV_")) {
                            it.overlayManager.bringToFront(overlay)
                        }
                    }
                }
            }
        }

        // The emulator is started, its server started and then connected. onPause undoes these
        // steps in reverse order. Neither runs when the fragment has no context.
        if (AppConfig.isUserEmulatorEnabled()) {
            context?.let {
                AppEmulatorManager.startEmulator(it)
                AppEmulatorManager.startServer()
                AppEmulatorManager.connectSever()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (AppConfig.isUserEmulatorEnabled()) {
            context?.let {
                AppEmulatorManager.disconnectSever()
                AppEmulatorManager.stopServer()
                AppEmulatorManager.stopEmulator()
            }
        }
        // Unregistering here means Bus events and contract changes reach this fragment only while
        // it is resumed. The land cache is emptied on each pause.
        Bus.unregister(this)
        ContractManager.contractChanged.removeObserver(observer)
        ContractManager.landCache.clear()
    }

    /**
     * Every screen here is placed through parentFragmentManager with commit(), so the transactions
     * run asynchronously after initView returns.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        val context = view.context
        val fm = parentFragmentManager

        fm.beginTransaction().apply {
            replace(R.id.operation_vg_map, MapFragment())
        }.commit()

        // The toggle callback only records whether the multi-UAV button should show.
        // onLayoutLoaded posts mode 0 again so the map margins are recomputed from the selector's
        // laid-out height.
        val uavSelectorFragment = UavSelectFragment()
        uavSelectorFragment
            .setBtnMultUavTaskShowOrHideAction {
                isShowMultUavTaskButton = it
            }.setOnUavSelectorEventListener(object : OnUavSelectorEventListener {
                override fun onLayoutLoaded() {
                    Log.d("Home", "layout::onUavSelectorLayoutLoaded")
                    Bus.post(ChangeMapLayoutEvent(0))
                }
            })

        fm.beginTransaction().apply {
            // The selector is tagged "UAV_STATUS" and is also kept in uavSelectFragment for the
            // show and hide calls.
            replace(R.id.operation_vg_uav_list, uavSelectorFragment, "UAV_STATUS")
        }.commit()

        this.uavSelectFragment = uavSelectorFragment

        fm.beginTransaction().apply {
            replace(R.id.operation_vg_contract_land, ContractBarFragment())
        }.commit()

        fm.beginTransaction().apply {
            replace(R.id.fl_error_board, WarningBoardFragment())
        }.commit()

        // DrawerView
        loadDrawer(context)
    }

    /**
     * For a null contract, the observer shows the empty-contract text in the light colour and
     * hides and disables the lands button. Otherwise it shows the name followed by the land count,
     * for example a contract named A with 3 lands reads "A (3)", and enables the button. It calls
     * requireView, so it relies on being observed only while the view exists.
     */
    private val observer = object : Observer<ContractInfo?> {
        override fun onChanged(contract: ContractInfo?) {
            if (contract == null) {
                requireView().findViewById<TextView>(R.id.tv_contract_name).text =
                    Res.getString(R.string.operation_contract_land_empty)
                requireView().findViewById<TextView>(R.id.tv_contract_name)
                    .setTextColor(Res.getColor(R.color.base_color_text_light))
                requireView().findViewById<ImageButton>(R.id.btn_lands).visibility = View.INVISIBLE
                requireView().findViewById<ImageButton>(R.id.btn_lands).isEnabled = false
            } else {
                requireView().findViewById<TextView>(R.id.tv_contract_name).text =
                    contract.name + " (" + contract.landCount + ")"
                requireView().findViewById<TextView>(R.id.tv_contract_name)
                    .setTextColor(Res.getColor(R.color.base_color_text))
                requireView().findViewById<ImageButton>(R.id.btn_lands).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.btn_lands).isEnabled = true
            }
        }
    }

    /**
     * Loads the avatar into the top bar button, then configures the sliding menu's close action,
     * its items and its footer before the menu is committed into the drawer container.
     */
    private fun loadDrawer(context: Context) {
        val fm = parentFragmentManager

        ImageLoadUtils.displayCircle(
            context,
            requireView().findViewById(R.id.ib_avater),
            OperationGlobal.user.avatar
        )

        val menuFragment = SlidingMenuFragment()
        menuFragment.onCloseListener {
            requireView().findViewById<DrawerLayout>(R.id.main_drawer)
                .closeDrawer(GravityCompat.START)
        }
        // This block runs with the menu as receiver, so the items it adds depend on the config
        // flags at the time the menu is created.
        menuFragment.onSlidingMenuCreate {
            val menu = this
            val user = AccountManager.getInstance().user
            menu.setUserIcon(user.avatar)
            menu.setUserName(user.name)

            if (AppConfig.DEBUG.FOR_QA_TEST) {
                menu.addSecondModule(
                    NavItem(
                        View.generateViewId(),
                        "资格认证",
                        true,
                        object : OnNavItemCallback {
                            override fun onClick(context: Context, navItem: NavItem) {
                                openQAOptions()
                            }
                        })
                )
            }

            // The practice emulator entry and the flight-controller emulator entry are mutually
            // exclusive. The user emulator wins when it is enabled, and the FC entry appears only
            // when the user emulator is off and FC_EMULATOR is on.
            if (AppConfig.isUserEmulatorEnabled()) {
                menu.addSecondModule(
                    NavItem(
                        View.generateViewId(),
                        "模拟器（练习）",
                        true,
                        object : OnNavItemCallback {
                            override fun onClick(context: Context, navItem: NavItem) {
                                openAppEmulator()
                            }
                        })
                )

            } else {
                if (AppConfig.FUNCTION.FC_EMULATOR) {
                    menu.addSecondModule(
                        NavItem(
                            View.generateViewId(),
                            "模拟器（飞控）",
                            true,
                            object : OnNavItemCallback {
                                override fun onClick(context: Context, navItem: NavItem) {
                                    openFCEmulator()
                                }
                            })
                    )
                }
            }

            // The current module id is looked up in NavItemConfig by key, and -1 is passed when no
            // item is found.
            menu.setCurrentModule(NavItemConfig.navItems["作业"]?.id ?: -1)
        }
        // The footer version item is flagged as new when cached update info exists. Tapping it
        // attaches the update manager again for the account user's guid.
        menuFragment.setOnCreateFooter { parent ->
            val item = NavVersionItemView.create(context)
            if (AppUpdateManager.loadAppUpdateInfoCache(context) != null) {
                item.setNewVersion(true)
            }
            item.setOnClickListener {
                AppUpdateManager.attach(requireActivity(), AccountManager.getInstance().user.guid)
            }
            parent.addView(item)
        }

        fm.beginTransaction().apply {
            replace(R.id.operation_drawer_content, menuFragment)
        }.commit()
    }

    /**
     * With no current UAV, the method shows a toast and opens nothing. Otherwise the emulator
     * screen is added, not replaced, over operation_vg_pop_content, so anything already in that
     * container stays underneath.
     */
    internal fun openFCEmulator() {
        val fm = parentFragmentManager
        val uav = UavManager.currentUav
        if (uav == null) {
            KitUtil.showToast(Res.getString(R.string.operation_no_uav_selected))
            return
        }

        if (AppConfig.FUNCTION.FC_EMULATOR) {
            val uavEmulatorFragment = FcEmulatorFragment()
            uavEmulatorFragment.uav = uav
            fm.beginTransaction().apply {
                add(R.id.operation_vg_pop_content, uavEmulatorFragment)
            }.commit()
        }
    }

    /**
     * Does nothing when the user emulator is disabled. The elvis branch shows a toast and returns
     * from the whole method when no UAV is selected.
     */
    internal fun openAppEmulator() {
        if (AppConfig.isUserEmulatorEnabled()) {
            val uav =  UavManager.currentUav ?: let {
                KitUtil.showToast(Res.getString(R.string.operation_uav_no_selected))
                return
            }

            val emulatorSettingFragment = UserEmulatorFragment()
            emulatorSettingFragment.uav = uav

            parentFragmentManager.beginTransaction().apply {
                add(R.id.operation_vg_pop_content, emulatorSettingFragment)
            }.commit()
        }
    }

    /**
     * Runs only in QA builds. It opens QAFragment for the current UAV over the pop-up container,
     * or shows a toast when no UAV is selected.
     */
    internal fun openQAOptions() {
        if (AppConfig.DEBUG.FOR_QA_TEST) {
            UavManager.currentUav?.let {

                val qaFragment = QAFragment()
                qaFragment.uav = it

                parentFragmentManager.beginTransaction().apply {
                    add(R.id.operation_vg_pop_content, qaFragment)
                }.commit()

            } ?: let {
                KitUtil.showToast(Res.getString(R.string.operation_uav_no_selected))
            }
        }
    }

    /**
     * Wires the top bar and panel buttons. The avatar opens the drawer from the start edge. A
     * contract picked in ContractDialog becomes current before the land list opens.
     */
    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.ib_avater).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.main_drawer).openDrawer(
                GravityCompat.START
            )
        }

        requireView().findViewById<FrameLayout>(R.id.btn_contracts).setOnClickListener {
            activity?.let {
                ContractDialog()
                    .onContractClick {
                        ContractManager.setCurrent(it)
                        showLandList()
                    }
                    .show(it.supportFragmentManager)
            }
        }

        requireView().findViewById<ImageButton>(R.id.btn_lands).setOnClickListener {
            showLandList()
        }

        // The RC detail dialog opens only when a local session exists, and it is given the current
        // RC from RCManager.
        requireView().findViewById<RcWidget>(R.id.widget_rc).setOnClickListener {
            SessionManager.getLocalSession()?.let { localSession ->
                RcDetailDialog.create(localSession, RCManager.getCurrent())
                    .show(childFragmentManager)
            }
        }

        (Components.of(requireActivity()).get("map") as IMap?)?.let { map ->
            (Components.of(requireActivity()).get("mapCameraTool") as MapCameraManager?)
                ?.let { tool ->
                    tool.setOnTrackChangedListener(object : MapCameraManager.OnCameraChangedListener {
                        // Each camera tracking change calls reset.
                        override fun onChanged(type: Int) {
                            reset()
                        }
                    })
                }
        }

        // The button is hidden while the task fragment is open, and the fragment's exit action
        // makes it visible again. The fragment is stored so the layout switchers can hide or show
        // it.
        requireView().findViewById<ImageView>(R.id.btn_mult_uav_task).setOnClickListener {
            val fm = parentFragmentManager
            val fragment = MultUavTaskFragment()
            fragment.setExitAction {
                requireView().findViewById<ImageView>(R.id.btn_mult_uav_task).visibility = View.VISIBLE
            }
            fm.beginTransaction().apply {
                add(R.id.operation_vg_pop_content, fragment)
            }.commit()
            multUavTaskfragment = fragment
            requireView().findViewById<ImageView>(R.id.btn_mult_uav_task).visibility = View.GONE
        }

    }

    private fun reset() {

    }

    private fun getUavMapOverlays(): Map<Uav, UavMapOverlayGroup> {
        return homeDelegate!!.uavMapOverlays
    }

    /**
     * Works in the activity's fragment manager. It asks any existing land list found under the
     * class-name tag to close, then adds a new one under the same tag into operation_vg_land_list.
     */
    internal fun showLandList() {
        activity?.let {
            val fm = it.supportFragmentManager
            fm.findFragmentByTag(LandListFragmentV2::class.java.simpleName)?.let {
                if (it is LandListFragmentV2) {
                    it.close()
                }
            }
            fm.beginTransaction().apply {
                add(
                    R.id.operation_vg_land_list,
                    LandListFragmentV2(),
                    LandListFragmentV2::class.java.simpleName
                )
            }.commit()
        }
    }

    /**
     * Returning null leaves the choice of transition animation to the fragment manager.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return null
    }

    /**
     * Events that arrive while the fragment is not resumed are dropped. Mode 0 selects the default
     * layout, and any other mode selects route planning using the event's top and bottom values.
     */
    @Subscribe
    fun onChangeMapLayoutEvent(event: ChangeMapLayoutEvent) {
        if (!isResumed) {
            return
        }

        if (event.mode == 0) {
            changeLayoutForDefault()
        } else {
            changeLayoutForRoutePlanning(event.top, event.bottom)
        }
    }

    /**
     * Runs through postUI. It shows the top bar, UAV panel, bottom content and error board, and
     * shows the child fragments with commitNow so they are visible before measuring. The multi-UAV
     * button is changed only when the dev flag is on.
     */
    private fun changeLayoutForDefault() {
        postUI {
            if (AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY) {
                if (isShowMultUavTaskButton) {
                    requireView().findViewById<ImageView>(R.id.btn_mult_uav_task).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.btn_mult_uav_task).visibility = View.GONE
                }
            }

            requireView().findViewById<LinearLayout>(R.id.operation_vg_home_topbar).visibility = View.VISIBLE

            requireView().findViewById<ScrollInterceptFrameLayout>(R.id.vg_uav_content).visibility =
                View.VISIBLE

            requireView().findViewById<RelativeLayout>(R.id.operation_vg_bottom_content).visibility =
                View.VISIBLE

            requireView().findViewById<FrameLayout>(R.id.fl_error_board).visibility = View.VISIBLE

            parentFragmentManager.let {
                uavSelectFragment?.let { uavSelectorFragment ->
                    it.beginTransaction().apply {
                        show(uavSelectorFragment)
                        commitNow()
                    }
                }

                multUavTaskfragment?.let { fragment ->
                    it.beginTransaction().apply {
                        show(fragment)
                        commitNow()
                    }
                }
            }

            // Heights are read in a delayed post, after the visibility changes have been laid out.
            // For example, a 120 px top bar and a 300 px UAV panel give map margins of 120 and
            // 300.
            postUIDelay {
                val top = requireView().findViewById<LinearLayout>(R.id.operation_vg_home_topbar).height
                val bottom =
                    requireView().findViewById<ScrollInterceptFrameLayout>(R.id.vg_uav_content).height

                changeMapLayout(top, bottom)
            }

            uavSelectFragment?.let {
                it.adapter?.notifyDataSetChanged()
            }

        }
    }

    /**
     * Posted on the UAV panel. It makes the top bar and error board INVISIBLE, which keeps their
     * space in the layout, and hides the selector and task fragments synchronously. Unlike the
     * default layout, the margins come from the event instead of measured heights.
     */
    private fun changeLayoutForRoutePlanning(top: Int, bottom: Int) {
        requireView().findViewById<ScrollInterceptFrameLayout>(R.id.vg_uav_content).post {
            requireView().findViewById<ImageView>(R.id.btn_mult_uav_task).visibility = View.GONE

            requireView().findViewById<LinearLayout>(R.id.operation_vg_home_topbar).visibility =
                View.INVISIBLE
            requireView().findViewById<ScrollInterceptFrameLayout>(R.id.vg_uav_content).visibility =
                View.VISIBLE

            requireView().findViewById<RelativeLayout>(R.id.operation_vg_bottom_content).visibility =
                View.VISIBLE

            requireView().findViewById<FrameLayout>(R.id.fl_error_board).visibility =
                View.INVISIBLE

            parentFragmentManager.let {
                uavSelectFragment?.let { uavSelectorFragment ->
                    it.beginTransaction().apply {
                        hide(uavSelectorFragment)
                        commitNow()
                    }
                }
                multUavTaskfragment?.let { fragment ->
                    it.beginTransaction().apply {
                        hide(fragment)
                        commitNow()
                    }
                }
            }

            //等待页面刷新完成
            requireView().findViewById<FrameLayout>(R.id.operation_vg_map).post {
                changeMapLayout(top, bottom)
            }
        }
    }

    /**
     * The map container's layout params are cast to ConstraintLayout.LayoutParams, so its parent
     * must be a ConstraintLayout. Both values are pixel margins, and requestLayout makes them take
     * effect.
     */
    internal fun changeMapLayout(top: Int, bottom: Int) {
        val vg = requireView().findViewById<FrameLayout>(R.id.operation_vg_map)
        val layoutParams = vg.layoutParams as ConstraintLayout.LayoutParams

        layoutParams.topMargin = top
        layoutParams.bottomMargin = bottom

        requireView().findViewById<FrameLayout>(R.id.operation_vg_map).requestLayout()
    }

    /**
     * Frees the camera from tracking, then centres on the selected UAV only when both its latitude
     * and longitude exceed 0.0000001 in absolute value. A fix of 0.0, 0.0 therefore leaves the map
     * where it was, and so does any position with exactly zero latitude or longitude.
     */
    @Subscribe
    fun onUavSelectEvent(event: UavSelectedEvent) {
        (Components.of(requireActivity()).get("map") as IMap?)?.let { map ->
            (Components.of(requireActivity()).get("mapCameraTool") as MapCameraManager?)
                ?.let { tool ->
                    tool.freedom()

                    val fcData = event.uav.fcData
                    if (Math.abs(fcData.latitude) > 0.0000001 && Math.abs(fcData.longitude) > 0.0000001) {
                        map.camera.setCenter(LatLng(fcData.latitude, fcData.longitude))
                    }
                }
        }
    }

    /**
     * Each UI update event rebuilds the RC widget's display from the current RC in RCManager.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        val rc = RCManager.getCurrent()
        requireView().findViewById<RcWidget>(R.id.widget_rc).update(
            RcWidget.structure(rc)
        )
    }

    /**
     * Removes the observer added in onCreate and drops the reference, so this fragment no longer
     * holds it.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainLifecycleObserver?.let {
            lifecycle.removeObserver(it)
        }
        mainLifecycleObserver = null
    }
}
