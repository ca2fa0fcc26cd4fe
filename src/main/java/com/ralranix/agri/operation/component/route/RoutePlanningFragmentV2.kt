/*
 * Runs a route planning screen over the home map for the RouteProject that the caller assigns to
 * project before the view is created. onCreate fetches the map and onViewCreated gets or creates
 * the shared designer overlay and seeds it from the project. onResume hides the home UAV overlays
 * and, if no content page is shown yet, detects UAV modules. It then shows one content child
 * chosen by land count and project.type, and passes it the same project and map instances so its
 * edits are visible here. Build results from the child redraw the designer overlay, and view
 * teardown removes the planning overlays and restores the home overlays.
 */
package com.ralranix.agri.operation.component.route

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.delegate.IHomeDelegate
import com.ralranix.agri.operation.base.listener.OnFragmentCloseListener
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.map.interfaces.ISpiralRoutePlanningOverlay
import com.ralranix.agri.operation.base.map.util.UavMapOverlayGroup
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.task.GetUavModulesTask
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentCombine
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentSpiral
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentStandard
import com.ralranix.agri.operation.component.route.option.v5.RoutePlanningContentVector
import com.ralranix.agri.operation.view.LoadingFrameLayout
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.operation.base.util.kit.KitUtil
import java.util.concurrent.TimeoutException
import com.ralranix.agri.map.core.IMap

/**
 * 航线规划根 Fragment。
 *
 * 负责：
 * - 持有 RouteProject
 * - 根据模式切换内容 Fragment（标准/螺旋/Vector/组合）
 * - 管理地图 Overlay 生命周期（设计器 Overlay）
 * - 与 Home 页面的 Overlay 同步
 */
class RoutePlanningFragmentV2 : BaseFragment() {

    /**
     * isShow lives in the companion object, so it is one process-wide flag for every instance; it
     * is set to true in onActivityCreated and back to false in onDestroyView.
     */
    companion object {
        /** 外部可通过此标记判断航线规划页面是否显示 */
        var isShow: Boolean = false
    }

    // region ---- Shared Data ----------------------------------------------------------------

    /** 航线构建的共享上下文 */
    lateinit var project: RouteProject

    /** 地图引用，从 Components 中获取 */
    lateinit var map: IMap

    /** 首页 Overlay 集合，用于隐藏/显示各 UAV 的 Overlay */
    private lateinit var uavMapOverlays: Map<Uav, UavMapOverlayGroup>

    /** 各田块边界点集合 */
    private var bounds = ArrayList<LatLng>()

    /** 关闭回调 */
    private var fragmentCloseListener: OnFragmentCloseListener? = null

    // endregion ---- Shared Data ----------------------------------------------------------------

    // region ---- Lifecycle ---------------------------------------------------------------------

    override fun getLayoutId(): Int = R.layout.operation_fragment_route_planning_v2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched in onCreate so the map exists before onViewCreated touches its overlays and
        // before any content child receives it.
        map = Components.of(requireActivity()).require("map") { "No Map" } as IMap
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing null clears any touch listener on the root view.
        view.setOnTouchListener(null)
        // 初始化设计器 Overlay
        val manager = map.overlayManager
        // This simple-name key must match the key used by updateOverlay and onCloseFragment, or
        // they will look up or remove a different overlay.
        val key = IRouteDesignerOverlay::class.java.simpleName

        // An overlay already registered under the key is reused; only when none is found is one
        // created and added, so a recreated view does not register a second designer overlay.
        val designerOverlay = manager.getOverlay(key) as? IRouteDesignerOverlay ?: run {
            val factory = MapFactory.getInstance()
            val newOverlay: IRouteDesignerOverlay = factory.createOverlay(map, IRouteDesignerOverlay::class.java)
            manager.add(newOverlay, IRouteDesignerOverlay::class.java.simpleName)
            newOverlay
        }

        val data = designerOverlay.data
        // first() throws if project.lands is empty, and the route type comes from the first land
        // only.
        data.routeType = project.lands.first().routeType
        // This is the initial take-off point from the flight controller position; updateOverlay
        // may later move it to the home point.
        data.takeOff = LatLng(project.uav.fcData.latitude, project.uav.fcData.longitude)
        data.lands = project.lands
        designerOverlay.setVisible(true)
    }

    /**
     * onActivityCreated runs after onViewCreated and before onStart and onResume, so
     * uavMapOverlays is assigned before onResume or onDestroyView reads it; the cast fails if the
     * host activity is not an IHomeDelegate.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isShow = true
        project.uav.isRoutePlanning = true
        uavMapOverlays = (activity as IHomeDelegate).uavMapOverlays
    }

    override fun onStart() {
        super.onStart()
        // The list is rebuilt on every start, and clearing it first stops points from piling up
        // over repeated start cycles; it holds a copy of each point of every boundary of every
        // land.
        bounds.clear()
        project.lands.forEach { land ->
            land.bounds.forEach { b ->
                b.points.forEach { lng ->
                    bounds.add(LatLng(lng.latitude, lng.longitude))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every home UAV overlay group is hidden while this page is resumed; onCloseFragment makes
        // them visible again.
        uavMapOverlays.forEach { (_, overlay) -> overlay.setVisible(false) }
        // Modules are detected only while no content page is shown, so a later resume keeps the
        // page and the project option the user has edited.
        if (childFragmentManager.findFragmentByTag("RouteOptionContent") == null) {
            checkUavModules()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isShow = false
        project.uav.isRoutePlanning = false
        onCloseFragment()
        fragmentCloseListener?.onClose()
        project.requestBuildCallback = null
    }

    // endregion ---- Lifecycle ---------------------------------------------------------------

    // region ---- Module Detection -----------------------------------------------------------

    /**
     * 检查 UAV 模块信息。
     *
     * 获取成功后根据田块数量和航线类型显示对应的内容 Fragment；失败时提示错误。
     */
    private fun checkUavModules() {
        // The loading view is shown before the task starts and is hidden again in both the success
        // and error branches.
        requireView().findViewById<LoadingFrameLayout>(R.id.loading).showLoading()
        val uav = project.uav
        GetUavModulesTask(uav)
            .success {
                safeUI {
                    requireView().findViewById<LoadingFrameLayout>(R.id.loading).hideLoading()
                    // With more than one land the combine page is used whatever the route type,
                    // e.g. three lands with TYPE_SPIRAL give the combine page with a SpiralRoute
                    // option; a single land goes through changeMode.
                    if (project.lands.size > 1) {
                        onCombineRoutePlanning()
                    } else {
                        changeMode(project.type)
                    }
                }
            }
            .error { error ->
                safeUI {
                    // A timeout and any other error give different messages; no content page is
                    // shown in either case, so the next onResume finds no tagged child and runs
                    // detection again.
                    if (error is TimeoutException) {
                        KitUtil.showToast(R.string.route_create_error1)
                    } else {
                        KitUtil.showToast(R.string.route_create_error2)
                    }
                    requireView().findViewById<LoadingFrameLayout>(R.id.loading).hideLoading()
                    // 模块检测失败时将 UAV Overlay 置顶
                    val group = uavMapOverlays[project.uav]
                    group?.uavOverlay?.let { overlay ->
                        map.overlayManager.bringToFront(overlay)
                    }
                }
            }
            .start()
    }

    // endregion ---- Module Detection -----------------------------------------------------------

    // region ---- Mode Switching --------------------------------------------------------------

    /**
     * 切换航线规划模式
     */
    private fun changeMode(type: Int) {
        // A type outside the three constants matches no branch, so no content page is shown and no
        // error is raised, unlike onCombineRoutePlanning.
        when (type) {
            Route.TYPE_STANDARD -> onStandardRoutePlanning()
            Route.TYPE_SPIRAL -> onSpiralRoutePlanning()
            Route.TYPE_VECTOR -> onVectorRoutePlanning()
        }
    }

    /**
     * [RoutePlanningContentStandard] — 标准航线规划页面
     */
    private fun onStandardRoutePlanning() {
        // A fresh option replaces whatever option the project held, so switching modes discards
        // earlier option edits.
        project.option = StandardRoute.Option()
        val fragment = RoutePlanningContentStandard().apply {
            project = this@RoutePlanningFragmentV2.project
            map = this@RoutePlanningFragmentV2.map
            onRouteBuildListener = object : OnRouteBuildListener {
                override fun onRouteBuildSuccess(context: RouteProject) {
                    // A null route and a route with isValid false both take the invalid path; all
                    // three outcomes end in updateOverlay.
                    if (context.route?.isValid == true) {
                        onBuildRouteSuccess()
                    } else {
                        onBuildRouteInvalid()
                    }
                }

                // Unlike the spiral and vector pages, this failure path leaves context.route as it
                // was, so the overlay redraws whatever route the project still holds.
                override fun onRouteBuildFailure(context: RouteProject, error: Throwable) {
                    onBuildRouteFailure()
                }
            }
            // The child's close request is forwarded to this fragment's close().
            setOnFragmentCloseListener(object : OnFragmentCloseListener {
                override fun onClose() {
                    this@RoutePlanningFragmentV2.close()
                }
            })
        }
        showContent(fragment)
    }


    /**
     * [RoutePlanningContentSpiral] — 螺旋航线规划页面
     */
    private fun onSpiralRoutePlanning() {
        project.option = SpiralRoute.Option()
        val fragment = RoutePlanningContentSpiral().apply {
            map = this@RoutePlanningFragmentV2.map
            project = this@RoutePlanningFragmentV2.project
            onRouteBuildListener = object : OnRouteBuildListener {
                override fun onRouteBuildSuccess(context: RouteProject) {
                    if (context.route?.isValid == true) {
                        onBuildRouteSuccess()
                    } else {
                        onBuildRouteInvalid()
                    }
                }

                override fun onRouteBuildFailure(context: RouteProject, error: Throwable) {
                    // The route is cleared before the redraw, so after a failed spiral build the
                    // overlay draws no route.
                    context.route = null
                    onBuildRouteFailure()
                }
            }
            setOnFragmentCloseListener(object : OnFragmentCloseListener {
                override fun onClose() {
                    this@RoutePlanningFragmentV2.close()
                }
            })
        }
        showContent(fragment)
    }

    /**
     * [RoutePlanningContentVector] — Vector 航线规划页面
     */
    private fun onVectorRoutePlanning() {
        project.option = VectorRoute.Option()
        val fragment = RoutePlanningContentVector().apply {
            map = this@RoutePlanningFragmentV2.map
            project = this@RoutePlanningFragmentV2.project
            onRouteBuildListener = object : OnRouteBuildListener {
                override fun onRouteBuildSuccess(context: RouteProject) {
                    if (context.route?.isValid == true) {
                        onBuildRouteSuccess()
                    } else {
                        onBuildRouteInvalid()
                    }
                }

                override fun onRouteBuildFailure(context: RouteProject, error: Throwable) {
                    // The route is cleared here as well, so after a failed vector build the
                    // overlay draws no route.
                    context.route = null
                    onBuildRouteFailure()
                }
            }
            setOnFragmentCloseListener(object : OnFragmentCloseListener {
                override fun onClose() {
                    this@RoutePlanningFragmentV2.close()
                }
            })
        }
        showContent(fragment)
    }

    /**
     * [RoutePlanningContentCombine] — 组合航线规划页面
     */
    private fun onCombineRoutePlanning() {
        // The option class follows project.type; an unknown type throws, and here that happens
        // inside the module-detection success callback.
        val option: RouteOption = when (project.type) {
            Route.TYPE_STANDARD -> StandardRoute.Option()
            Route.TYPE_SPIRAL -> SpiralRoute.Option()
            Route.TYPE_VECTOR -> VectorRoute.Option()
            else -> throw RuntimeException("get route type error")
        }
        project.option = option
        val fragment = RoutePlanningContentCombine().apply {
            project = this@RoutePlanningFragmentV2.project
            map = this@RoutePlanningFragmentV2.map
            onRouteBuildListener = object : OnRouteBuildListener {
                override fun onRouteBuildSuccess(context: RouteProject) {
                    if (context.route?.isValid == true) {
                        onBuildRouteSuccess()
                    } else {
                        onBuildRouteInvalid()
                    }
                }

                override fun onRouteBuildFailure(context: RouteProject, error: Throwable) {
                    onBuildRouteFailure()
                }
            }
            setOnFragmentCloseListener(object : OnFragmentCloseListener {
                override fun onClose() {
                    this@RoutePlanningFragmentV2.close()
                }
            })
        }
        showContent(fragment)
    }

    /**
     * Nothing happens when there is no content child or when it is not the combine page.
     */
    fun refreshCombine() {
        val fragment = childFragmentManager.findFragmentByTag("RouteOptionContent")
        if (fragment is RoutePlanningContentCombine) {
            fragment.refresh()
        }
    }

    /**
     * 将 Fragment 作为内容展示到 vg_route_content 中。
     */
    private fun showContent(fragment: Fragment) {
        // replace keeps at most one content child under the "RouteOptionContent" tag that onResume
        // and refreshCombine look up; commit is asynchronous, so the tag cannot be found until the
        // transaction runs.
        childFragmentManager.beginTransaction()
            .replace(R.id.vg_route_content, fragment, "RouteOptionContent")
            .commit()
    }

    // endregion ---- Mode Switching --------------------------------------------------------------

    // region ---- Build Callbacks --------------------------------------------------------------

    private fun onBuildRouteSuccess() {
        updateOverlay()
    }

    /**
     * 航线生成后刷新地图 Overlay。
     *
     * 获取当前的 takeOff 点，同步更新 [IRouteDesignerOverlay] 并刷新地图。
     */
    private fun updateOverlay() {
        val uav = project.uav
        val route = project.route
        // Example: if flightStatus is above STOP and the home point is (30.1, 120.2), that point
        // becomes the take-off point; if either home coordinate is 0, the flight controller
        // position is kept.
        var lat = uav.fcData.latitude
        var lng = uav.fcData.longitude
        // 飞行状态大于 1 且 HomePoint 有效时，用 HomePoint 作为起飞点
        if (uav.fcData.flightStatus > FlightStatus.STOP) {
            if (Math.abs(uav.fcData.homeLatitude) > 0 && Math.abs(uav.fcData.homeLongitude) > 0) {
                lat = uav.fcData.homeLatitude
                lng = uav.fcData.homeLongitude
            }
        }
        val overlay = map.overlayManager.getOverlay(IRouteDesignerOverlay::class.java.simpleName) as? IRouteDesignerOverlay
        if (overlay != null) {
            overlay.data.apply {
                takeOff = LatLng(lat, lng)
                this.route = route
                // When goHome.index is 0 or there is no route, home is set to the take-off point;
                // otherwise it comes from the option's homePoint.
                if (route != null && route.option.goHome.index != 0) {
                    home = LatLng(route.option.goHome.homePoint)
                } else {
                    home = takeOff
                }
            }
            // The overlay data is updated first and the map is then invalidated to redraw it; if
            // the designer overlay has already been removed, for example after onCloseFragment,
            // nothing is drawn.
            overlay.update()
            map.invalidate()
        }
    }

    /**
     * Failure and invalid results are handled like success: each one redraws the overlay from
     * whatever route the project holds.
     */
    private fun onBuildRouteFailure() {
        updateOverlay()
    }

    private fun onBuildRouteInvalid() {
        updateOverlay()
    }

    // endregion ---- Build Callbacks --------------------------------------------------------------

    // region ---- Public API --------------------------------------------------------------------

    fun setOnFragmentCloseListener(listener: OnFragmentCloseListener?) {
        // Only one listener is kept, so a new call replaces the old one and null clears it;
        // onDestroyView calls it after the overlays are restored.
        this.fragmentCloseListener = listener
    }

    /**
     * 关闭规划页面，恢复首页地图元素。
     *
     * 清理设计器/规划 Overlay，恢复多田块 Overlay 和 UAV Overlay 的可见性。
     */
    fun onCloseFragment() {
        // 恢复多田块 Overlay
        val multiLand = map.overlayManager.getOverlay(IMultiLandOverlay::class.java.simpleName) as IMultiLandOverlay?
        multiLand?.apply {
            // Selection, focus and edit state are cleared so the home map shows no land left over
            // from planning, and land clicks are turned back on.
            setVisible(true)
            isClickable = true
            selectedLand = null
            focusLand = null
            setEditLand(null)
        }
        // 移除规划相关 Overlay
        map.overlayManager.remove(IRouteDesignerOverlay::class.java.simpleName)
        // These removals use the same keys as onViewCreated, so the next onViewCreated takes the
        // create branch and adds a new designer overlay.
        map.overlayManager.remove(ISpiralRoutePlanningOverlay::class.java.simpleName)
        // 恢复 UAV Overlay
        uavMapOverlays.forEach { entry ->
            entry.value.setVisible(true)
        }
    }

}
