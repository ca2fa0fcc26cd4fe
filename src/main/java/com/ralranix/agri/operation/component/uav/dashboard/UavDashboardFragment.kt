/*
 * Shows a dashboard card for one Uav: a status view, an optional operation bar, a warning button
 * with a problem-count badge, link icons, task progress, and a "more" sheet of actions. Assigning
 * `uav` or receiving a UIUpdateEvent redraws every widget through onUIUpdateEvent, and the bus
 * registration is held only between onResume and onPause. initView builds the helper views, and
 * initListener wires clicks that open dialogs, detail pages, the route detail or bottom-sheet
 * actions. The parent fragment must implement IUavSelector, because onActivityCreated casts it.
 * getBrokeRoute loads the route named by a spray or spread exception from the private database,
 * and the "more" sheet uses it to decide whether recovery is offered.
 */
package com.ralranix.agri.operation.component.uav.dashboard

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.event.uav.UavSelectedEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.MissionCombinationFragment
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.uav.IUavSelector
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.component.uav.UavSelectFragment
import com.ralranix.agri.operation.component.uav.detail.DetailDialog
import com.ralranix.agri.operation.component.uav.mission.TakeOffFragment
import com.ralranix.agri.operation.component.uav.problem.UavProblemDialogFragment
import com.ralranix.agri.operation.component.uav.read.UavReadLogDialog
import com.ralranix.agri.operation.component.uav.util.TaskStatusUtil
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.badge.BadgeImageButton
import com.ralranix.agri.operation.view.ex.startDrag
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.IconTextBottomSheetItem

import org.greenrobot.eventbus.Subscribe

class UavDashboardFragment : BaseFragment() {
    private var uavStatusView: UavStatusView? = null
    private var operationBar: UavOperationBar? = null
    private var uavSelector: IUavSelector? = null
    /**
     * Each assignment, including the null set in onDestroy, triggers a full redraw with a
     * placeholder event. The redraw body runs only inside uav?.also, so a null uav leaves the
     * widgets as they were.
     */
    var uav: Uav? = null
        set(value) {
            field = value
            onUIUpdateEvent(UIUpdateEvent(0L))
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The unchecked cast throws if the parent is null or does not implement IUavSelector, so
        // this fragment can only be hosted by such a parent.
        uavSelector = parentFragment as IUavSelector
    }

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_uav_dashboard
    }

    override fun onResume() {
        super.onResume()
        // Registering before the redraw lets events arrive from now on, and the redraw then
        // catches up on anything that changed while the fragment was paused.
        Bus.register(this)
        onUIUpdateEvent(UIUpdateEvent(0L))
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here means UI events are delivered only while the fragment is resumed.
        Bus.unregister(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // uav may still be null at this point; the status view gets whatever value is current and
        // is refreshed later through onUpdate.
        uavStatusView = UavStatusView(requireView().findViewById(R.id.vg_uav_status), this, uav)
        val parent = parentFragment
        // The operation bar exists only under a UavSelectFragment; otherwise operationBar stays
        // null and the redraw and onDestroy calls skip it.
        if (parent is UavSelectFragment) {
            operationBar = UavOperationBar(requireView().findViewById(R.id.vg_mission_control), R.id.operation_vg_uav_list, parent, uav)
        }
        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).badgeSize = KitUtil.dp2px(12f)
        // The warning button starts disabled, and onUIUpdateEvent enables it only when the uav
        // reports at least one problem.
        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isEnabled = false
    }

    override fun initListener() {
        // A tap hands the shown uav to the parent selector; with no uav nothing happens.
        requireView().findViewById<LinearLayout>(R.id.linearLayout4).setOnClickListener {
            this.uav?.also {
                uavSelector?.selectUav(it)
            }
        }
        // A long press makes this uav the current one and posts a sticky event, so subscribers
        // that register later still receive the selection. It then starts a drag only if
        // UavManager allows it, and returning true consumes the press.
        requireView().findViewById<LinearLayout>(R.id.linearLayout4).setOnLongClickListener { v ->
            this.uav?.also {
                UavManager.currentUav = it
                Bus.postSticky(UavSelectedEvent(it))
            }
            if (UavManager.canDragUav(uav)) {
                v.startDrag(uav)
            }
            true
        }
        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).setOnClickListener {
            val fragment = UavProblemDialogFragment()
            // The !! relies on the button being enabled only by a redraw that ran with a non-null
            // uav.
            fragment.uav = this.uav!!
            fragment.show(childFragmentManager)
        }

        requireView().findViewById<ImageButton>(R.id.btn_uav_detail).setOnClickListener {
            uav?.also {
                val f = DetailDialog()
                f.uav = it
                showPage(f)
            }
        }

        requireView().findViewById<ImageButton>(R.id.btn_more).setOnClickListener {
            // The local copy is null-checked once, so the lambdas below work on a stable non-null
            // uav even if the field changes later.
            val uav = this.uav
            if (uav == null) {
                KitUtil.showToast(Res.getString(R.string.operation_0228_162))
                return@setOnClickListener
            }
            val route = getBrokeRoute(uav)
            // Recovery needs an exception on the spray or spread data, a flight status at or below
            // STOP, and a stored route that getBrokeRoute could parse. For example, a landed uav
            // with a spray exception whose route guid has no database entry gets canRecovery
            // false.
            val canRecovery = (uav.sprayData.hasException() || uav.spreadData.hasException()) &&
                    uav.fcData.flightStatus <= FlightStatus.STOP && route != null
            val taskRoute = uav.taskData.route
            // Dynamic options need a paused task whose route is standard or vector; with no task
            // route the flag is false.
            val canDynamic = taskRoute?.let { route ->
                uav.isTaskPaused() && (route.type == Route.TYPE_STANDARD || route.type == Route.TYPE_VECTOR)
            } ?: false

            // Take-off is offered only when the uav is not in the air, is locally online and has
            // no task route. For example, a landed uav that is locally online with no route gives
            // !(false || false) = true and taskRoute == null, so the flag is true.
            val canTakeOff = uav.let {
                it.isOnTheAir() || !it.isLocalOnline()
            }.not() && taskRoute == null

            // The sheet is built only when both fragment managers exist. fm is passed to the
            // recovery helpers, and the activity's manager is passed to the dynamic option.
            fragmentManager?.also { fm ->
                activity?.supportFragmentManager?.also { manager ->
                    val sheetList = BottomSheet.ofList(context)
                    // Each item's numeric id is the key matched in the click listener below, and
                    // isEnable greys out actions whose flag is false.
                    sheetList.addItem(
                        IconTextBottomSheetItem(context, 5)
                            .setIcon(R.drawable.operation_selector_uav_takeoff).setTitle(R.string.uav_op_takeoff).isEnable(canTakeOff))
                    sheetList.addItem(
                        IconTextBottomSheetItem(context, 1).setIcon(R.drawable.operation_selector_route_recovery)
                            .setTitle(R.string.mission_control_btn_recovery).isEnable(canRecovery))
                    sheetList.addItem(
                        IconTextBottomSheetItem(context, 2).setIcon(R.drawable.operation_selector_route_modify)
                            .setTitle(R.string.route_info_btn_dynamic_option).isEnable(canDynamic))
                    sheetList.setOnItemClickListener {
                        when (it.id) {
                            // take off
                            5 -> {
                                // The air and online checks are repeated at click time because the
                                // state may change while the sheet is open; each failure is both
                                // shown and spoken.
                                if (uav.isOnTheAir()) {
                                    val text = Res.getString(R.string.temp_58)
                                    KitUtil.showErrorToast(text)
                                    KitUtil.speak(text)
                                    return@setOnItemClickListener
                                }
                                if (!uav.isLocalOnline()) {
                                    val text = Res.getString(R.string.temp_57)
                                    KitUtil.showErrorToast(text)
                                    KitUtil.speak(text)
                                    return@setOnItemClickListener
                                }
                                val p = TakeOffFragment()
                                p.uav = uav
                                p.show(childFragmentManager, "TAKEOFF_FRAGMENT")
                            }
                            // route recovery, by the module that is online
                            1 -> {
                                // The spray path is checked first, so it wins when both modules
                                // are online; if neither is online the click does nothing.
                                if (uav.moduleManager.isOnline(10)) {
                                    UavOperationHelper.onSprayRecoveryRoute(uav, fm)
                                } else if (uav.moduleManager.isOnline(25)) {
                                    UavOperationHelper.onSpreadRecoveryRoute(uav, fm)
                                }
                            }
                            // dynamic option
                            2 -> {
                                // taskRoute is the value captured when the sheet was opened, not a
                                // fresh read.
                                UavOperationHelper.onDynamicOption(uav, taskRoute, R.id.operation_vg_pop_content, manager)
                            }
                            // mission combination
                            10 -> {
                                val f = MissionCombinationFragment()
                                activity?.supportFragmentManager?.also { manager ->
                                    manager.beginTransaction()
                                        .replace(R.id.operation_ctn_combination, f)
                                        .commit()
                                }
                            }
                            // read log
                            6 -> {
                                val fragment = UavReadLogDialog()
                                fragment.show(childFragmentManager, UavReadLogDialog::class.java.simpleName)
                            }
                        }
                    }.show()
                }
            }
        }
        // The task panel opens the route detail only while the uav has a task route.
        requireView().findViewById<ConstraintLayout>(R.id.vg_uav_task_status).setOnClickListener {
            uav?.also { u ->
                u.taskData.route?.also {
                    val f = UavRouteDetailFragment()
                    f.uav = u
                    f.show(fragmentManager)
                }
            }
        }
    }

    private fun showPage(page: Fragment) {
        // Without this guard the activity lookup could run after the fragment is detached.
        if (!isAdded) {
            return
        }
        activity?.supportFragmentManager?.also {
            // The page is added on top of fl_root rather than replacing it, so the dashboard stays
            // underneath.
            it.beginTransaction()
                .add(R.id.fl_root, page)
                .commit()
        }
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // The event's content is never read; any UIUpdateEvent, or the placeholder sent by the
        // setter and onResume, redraws the whole card from the current uav.
        safeUI {
            uav?.also { uav ->
                uav.problemRepo.let {
                    it.getProblemCount()
                }.also { unReadCount ->
                    if (unReadCount > 0) {
                        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).setImageResource(R.mipmap.ic_warning)
                        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isEnabled = true
                        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isShowBadge = true
                        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).badgeNumber = unReadCount
                    } else {
                        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).setImageResource(R.mipmap.ic_warning_16dp_white)
                        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isEnabled = false
                        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isShowBadge = false
                    }
                }

                // The name is greyed when isOnline() is false and shown in the normal text colour
                // otherwise.
                requireView().findViewById<TextView>(R.id.tv_status).text = uav.name
                requireView().findViewById<TextView>(R.id.tv_status).also {
                    if (uav.isOnline().not()) {
                        it.setTextColor(Res.getColor(R.color.base_color_text_disable))
                    } else {
                        it.setTextColor(Res.getColor(R.color.base_color_text))
                    }
                }
                // Link 1's quality value is mapped to a signal-strength icon by OperationRes.
                uav.getLinkStatus(1).getQuality().also {
                    requireView().findViewById<ImageView>(R.id.iv_signal).setImageResource(OperationRes.getRssiDrawable(it))
                }
                // cloud link
                uav.getLinkStatus(2).getQuality().also {
                    // Any cloud link quality above zero counts as connected.
                    if (it > 0) {
                        requireView().findViewById<ImageView>(R.id.iv_cloud).setImageResource(R.drawable.base_ic_link_cloud)
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_cloud).setImageResource(R.drawable.base_ic_link_cloud_offline)
                    }
                }
                uavStatusView?.onUpdate(uav)
                operationBar?.onUpdate(uav)
                uav.taskData.also { taskData ->
                    taskData.route.also { route ->
                        if (route == null) {
                            requireView().findViewById<ConstraintLayout>(R.id.vg_uav_task_notask).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.vg_uav_task_status).visibility = View.INVISIBLE
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.vg_uav_task_notask).visibility = View.INVISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.vg_uav_task_status).visibility = View.VISIBLE
                            val taskProgress = TaskStatusUtil.getTaskProgress(uav)
                            requireView().findViewById<TextView>(R.id.tv_task_progress).text = "${taskProgress}"
                            requireView().findViewById<TextView>(R.id.tv_task_name).text = taskData.land?.name
                            // For multi-land routes the task name is replaced by the contract land
                            // of the current waypoint. When currentPoint is past the last
                            // waypoint, the name from taskData.land stays.
                            if (route.multiLand) {
                                taskData.currentPoint.let { current ->
                                    if (current < route.wayPoints.size) {
                                        val point = route.wayPoints[current].ref_land
                                        val contractLand = PrivateDB.getDatabase().contractLandDao().query(point)
                                        requireView().findViewById<TextView>(R.id.tv_task_name).text = contractLand?.name
                                    }
                                }
                            }
                            requireView().findViewById<TextView>(R.id.tv_task_status).text = TaskStatusUtil.executionStatusToString(taskData.status)
                            val status = taskData.status
                            // statuses 5 and 7 are shown as fully done
                            if (status != TaskStatus.DONE && status != TaskStatus.RTH) {
                                requireView().findViewById<TextView>(R.id.tv_task_progress).text = "${taskProgress}%"
                                requireView().findViewById<ProgressBar>(R.id.pb_task_progress).progress = taskProgress
                                requireView().findViewById<ImageView>(R.id.iv_point_progress).also {
                                    val params = it.layoutParams as ConstraintLayout.LayoutParams
                                    params.horizontalBias = (taskProgress / 100.0).toFloat()
                                    it.layoutParams = params
                                }
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_task_progress).text = "100%"
                                requireView().findViewById<ProgressBar>(R.id.pb_task_progress).progress = 100
                                requireView().findViewById<ImageView>(R.id.iv_point_progress).also {
                                    val params = it.layoutParams as ConstraintLayout.LayoutParams
                                    // The bias is read back from the bar, which was just set to
                                    // 100, so the marker sits at the far end (1.0).
                                    params.horizontalBias = (requireView().findViewById<ProgressBar>(R.id.pb_task_progress).progress / 100.0).toFloat()
                                    it.layoutParams = params
                                }
                            }
                        }
                    }
                }

                // Detail and more are enabled only while isOnline() is true; the more handler
                // still checks for a null uav on its own.
                val canDetail = uav.isOnline()
                val canMore = uav.isOnline()

                requireView().findViewById<ImageButton>(R.id.btn_uav_detail).also {
                    it.isEnabled = canDetail
                }
                requireView().findViewById<ImageButton>(R.id.btn_more).also {
                    it.isEnabled = canMore
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the click handlers from the warning and more buttons when the view is torn down.
        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).setOnClickListener(null)
        requireView().findViewById<ImageButton>(R.id.btn_more).setOnClickListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper views are released before uav is set to null. The setter's redraw then finds
        // no uav and touches no widget.
        uavStatusView?.onDestroy()
        uavStatusView = null
        uav = null
        operationBar?.onDestroy()
        operationBar = null
    }

    /**
     * The spray exception takes priority over the spread one. With neither exception the guid is
     * empty and null is returned without a database query.
     */
    fun getBrokeRoute(uav: Uav): Route<*>? {
        val routeGuid = if (uav.sprayData.hasException()) {
            uav.sprayData.exception.routeGuid

        } else if (uav.spreadData.hasException()) {
            uav.spreadData.exception.routeGuid

        } else {
            ""
        }
        if (routeGuid.isEmpty()) {
            return null
        }
        val entity = PrivateDB.getDatabase().routeDao().query(routeGuid)
        // Only standard and vector entities are parsed. Any other type, a missing entity or a
        // parse failure, whose exception is swallowed, all fall through to return null.
        entity?.also {
            when (it.type) {
                Route.TYPE_STANDARD -> {
                    try {
                        return JsonUtils.jsonToBean(it.rawData, StandardRoute::class.java)
                    } catch (e: Exception) {
                    }
                }
                Route.TYPE_VECTOR -> {
                    try {
                        return JsonUtils.jsonToBean(it.rawData, VectorRoute::class.java)
                    } catch (e: Exception) {
                    }
                }
            }
        }
        return null
    }
}
