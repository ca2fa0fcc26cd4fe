/*
 * Drives operator actions on one UAV from the UI: stopping or resuming its task, opening the
 * go-home, landing, tap-and-go and route-edit panels, and rebuilding a route from a spray or
 * spread break point. Stop and both resume variants share one throttle timestamp, so a call to any
 * of them blocks all three for 3 seconds. Each panel is shown by adding a fragment under a fixed
 * tag, and go-home, landing and tap-and-go first remove any fragment already under their own tag.
 * Recovery reads the break point stored on the UAV, loads the route and its land from the private
 * database, checks them in order and posts a CreateRouteEvent on the bus. Feedback goes through
 * toasts, speech and vibration.
 */
package com.ralranix.agri.operation.component.uav.util

import android.text.TextUtils
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.xa.kit.util.VibrationUtils
import com.xa.xdk.common.Res
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.SprayExceptionData
import com.ralranix.agri.operation.base.model.uav.SpreadSystemData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.uav.mission.GoHomeFragment
import com.ralranix.agri.operation.component.uav.mission.LandingFragment
import com.ralranix.agri.operation.component.uav.mission.RouteRuntimeModifyFragment
import com.ralranix.agri.operation.component.uav.mission.tapandgo.TapAndGoFragmentV2
import com.ralranix.agri.operation.component.uav.task.ResumeTask
import com.ralranix.agri.operation.component.uav.task.StopTask
import com.ralranix.agri.operation.session.util.JsonUtils

import es.dmoral.toasty.Toasty

/**
 * UAV操作流程
 */
object UavOperationHelper {
    // Shared throttle timestamp for stop/resume operations
    @Volatile
    private var lastTime = 0L

    /**
     * Gate used by both resume variants, goHome and landing, but not by stopTask or tapAndGo. A
     * PTFStatus of exactly 2 shows an error toast and returns false, and the caller then stops
     * without doing anything else.
     */
    private fun canOperationUav(uav: Uav): Boolean {
        if (uav.fcData.PTFStatus == 2) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_252))
            return false
        }
        return true
    }

    /**
     * Removes the tap-and-go panel if one is attached under its tag and does nothing otherwise.
     * The removal is committed, so the fragment manager schedules it rather than applying it at
     * once.
     */
    private fun popTapAndGo(fm: FragmentManager) {
        fm.findFragmentByTag("FG_TAP_AND_GO")?.let {
            val transaction = fm.beginTransaction()
            transaction.remove(it)
            transaction.commit()
        }

    }

    /**
     * Speech and vibration always happen. Only sessionType 1 or 2 adds a toast, and 2 uses a
     * custom blue one with the short toast duration, so null or any other value shows nothing on screen.
     */
    fun onOpSuccess(sessionType: Int?, message: String) {
        KitUtil.speak(message)
        when (sessionType) {
            1 -> KitUtil.showSuccessToast(message)
            2 -> Toasty.custom(
                KitUtil.app,
                message,
                OperationRes.getDrawable(es.dmoral.toasty.R.drawable.ic_check_white_48dp),
                OperationRes.getColor(R.color.operation_color_blue),
                Toast.LENGTH_SHORT,
                true,
                true
            ).show()
        }
        VibrationUtils.vibrate(KitUtil.app)
    }

    /**
     * Fallback feedback for a failed operation: the generic failure text is both shown and spoken.
     */
    fun onOpError() {
        val msg = Res.getString(R.string.uav_op_fail)
        KitUtil.showErrorToast(msg)
        KitUtil.speak(msg)
    }

    /**
     * A non-null message is appended after a comma in the toast only, while speech keeps the
     * generic text. An empty string still takes this branch, so the toast ends with a comma and a
     * space.
     */
    fun onOpError(errorMessage: String?) {
        if (errorMessage == null) {
            onOpError()
        } else {
            val msg = Res.getString(R.string.uav_op_fail)
            KitUtil.showErrorToast("$msg, $errorMessage")
            KitUtil.speak(msg)
        }
    }

    fun stopTask(uav: Uav, callback: OperationCallback<Int>? = null) {
        // The throttle returns silently, and the callback is never called. Example: a stop at
        // t=10000 ms followed by a resume at t=12500 ms gives 2500 < 3000, so the resume is
        // dropped.
        if (System.currentTimeMillis() - lastTime < 3000) return
        lastTime = System.currentTimeMillis()

        // The nullable success value is passed to onOpSuccess as the session type that picks the
        // toast style, and a null value reaches the callback as 0. On error, the throwable handed
        // to the callback is asserted non-null.
        StopTask(uav)
            .onSuccess {
                val msg = Res.getString(R.string.main_uav_control_hover)
                onOpSuccess(it, msg)
                callback?.onSuccess(it ?: 0)
            }
            .onError {
                onOpError()
                callback?.onError(it!!)
            }
            .start()
    }

    /**
     * Unlike stopTask, this runs the PTFStatus gate after updating lastTime, so a resume rejected
     * by the gate still starts a new 3 s window. Failure shows one string and speaks a separate
     * voice string.
     */
    fun resumeTask(uav: Uav, callback: OperationCallback<Int>? = null) {
        if (System.currentTimeMillis() - lastTime < 3000) return
        lastTime = System.currentTimeMillis()
        if (!canOperationUav(uav)) return

        ResumeTask(uav).success {
            val msg = Res.getString(R.string.main_uav_control_task_resume)
            KitUtil.showToast(msg)
            KitUtil.speak(msg)
            callback?.onSuccess(it)
        }.error {
            val msg = Res.getString(R.string.uav_op_fail)
            val voice = Res.getString(R.string.uav_op_fail_voice)
            KitUtil.showErrorToast(msg)
            KitUtil.speak(voice)
            callback?.onError(it)
        }.start()
    }

    /**
     * 恢复任务前先关闭指点飞行界面
     */
    fun resumeTask(uav: Uav, fm: FragmentManager, callback: OperationCallback<Int>? = null) {
        // Same throttle, gate and feedback as the two-argument variant, except that the tap-and-go
        // panel is closed before the task resumes.
        if (System.currentTimeMillis() - lastTime < 3000) return
        lastTime = System.currentTimeMillis()
        if (!canOperationUav(uav)) return

        popTapAndGo(fm)

        ResumeTask(uav).success {
            val msg = Res.getString(R.string.main_uav_control_task_resume)
            KitUtil.showToast(msg)
            KitUtil.speak(msg)
            callback?.onSuccess(it)
        }.error {
            val msg = Res.getString(R.string.uav_op_fail)
            val voice = Res.getString(R.string.uav_op_fail_voice)
            KitUtil.showErrorToast(msg)
            KitUtil.speak(voice)
            callback?.onError(it)
        }.start()
    }

    fun goHome(uav: Uav, containerId: Int, activity: FragmentActivity) {
        // A UAV whose flight status is STOP gets a toast that starts with its name. The throttle
        // shared by stop and resume does not apply here.
        if (uav.fcData.flightStatus == FlightStatus.STOP) {
            KitUtil.showToast(uav.name + Res.getString(R.string.gohome_operation_invalid))
            return
        }
        val fm = activity.supportFragmentManager
        if (!canOperationUav(uav)) return

        // The tap-and-go panel is removed before the map lookup, so it closes even when no "map"
        // component is registered and the go-home panel never opens.
        popTapAndGo(fm)

        (Components.of(activity).get("map") as IMap?)?.let { map ->
            fm.findFragmentByTag("FG_GOHOME")?.apply {
                // Any earlier go-home panel is removed first, so the same tag is not added twice
                // by this method.
                val transition = fm.beginTransaction()
                transition.remove(this)
                transition.commit()
            }
            // The map and uav are set on the fragment before it is added, so they are in place
            // when the fragment manager attaches it.
            val newFragment = GoHomeFragment()
            with(newFragment) {
                this.map = map
                this.uav = uav
            }
            val transaction = fm.beginTransaction()
            transaction.add(containerId, newFragment, "FG_GOHOME")
            transaction.commit()
        }
    }

    fun landing(uav: Uav, containerId: Int, fm: FragmentManager) {
        // A UAV on the ground is ignored with no message. The PTFStatus gate only runs once the
        // UAV is known to be in the air.
        if (!uav.isOnTheAir()) return
        if (!canOperationUav(uav)) return

        popTapAndGo(fm)

        // Replaces any earlier landing panel under the same tag.
        fm.findFragmentByTag("FG_LANDING")?.apply {
            val transition = fm.beginTransaction()
            transition.remove(this)
            transition.commit()
        }
        val newFragment = LandingFragment()
        with(newFragment) {
            this.uav = uav
        }
        val transaction = fm.beginTransaction()
        transaction.add(containerId, newFragment, "FG_LANDING")
        transaction.commit()
    }

    /**
     * Opens the tap-and-go panel for a UAV in the air without the PTFStatus gate, replacing any
     * panel already under its tag.
     */
    fun tapAndGo(uav: Uav, containerId: Int, fm: FragmentManager) {
        if (!uav.isOnTheAir()) return

        fm.findFragmentByTag("FG_TAP_AND_GO")?.apply {
            val transition = fm.beginTransaction()
            transition.remove(this)
            transition.commit()
        }
        val newFragment = TapAndGoFragmentV2()
        with(newFragment) {
            this.uav = uav
        }
        val transaction = fm.beginTransaction()
        transaction.add(containerId, newFragment, "FG_TAP_AND_GO")
        transaction.commit()
    }

    fun onSprayRecoveryRoute(uav: Uav, fm: FragmentManager) {
        val recoverySprayData: SprayExceptionData = uav.sprayData.exception

        // Each check below shows its own toast and stops, so at most one error is reported and no
        // event is posted.
        if (recoverySprayData.routeGuid.isEmpty()) {
            KitUtil.showToast(R.string.route_create_recovery_error_01)
            return
        }

        val routeEntity = PrivateDB.getDatabase().routeDao().query(recoverySprayData.routeGuid)
        if (routeEntity == null) {
            //没有发送过航线
            KitUtil.showToast(R.string.route_create_recovery_error_02)
            return
        }

        var route: Route<*>? = null
        // Only standard and vector route types are parsed. Any other type leaves route null and
        // gets the same toast as a missing database row.
        if (routeEntity.type == Route.TYPE_STANDARD) {
            route = JsonUtils.jsonToBean(routeEntity.rawData, StandardRoute::class.java)
        } else if (routeEntity.type == Route.TYPE_VECTOR) {
            route = JsonUtils.jsonToBean(routeEntity.rawData, VectorRoute::class.java)
        }
        if (route == null) {
            //没有发送过航线
            KitUtil.showToast(R.string.route_create_recovery_error_02)
            return
        }

        val contractUid: String? = route.contractUid
        val landUid: String? = route.landUid
        // TextUtils.isEmpty is true for null as well as "", which lets the casts on the next line
        // succeed.
        if (TextUtils.isEmpty(contractUid) || TextUtils.isEmpty(landUid)) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_253))
            return
        }
        val contractLandEntity = PrivateDB.getDatabase().contractLandDao().query(contractUid as String, landUid as String)
        if (contractLandEntity == null) {
            //地块已删除
            KitUtil.showToast(R.string.route_create_recovery_error_03)
            return
        }

        // The stored index must point inside the waypoint list, and a null list counts as size 0.
        // Example: with 10 waypoints, index 10 is rejected and index 9 passes.
        if ((route.wayPoints?.size ?: 0) <= recoverySprayData.waypointIndex) {
            KitUtil.showToast(R.string.route_create_recovery_error_04)
            return
        }

        if (contractLandEntity!!.content.isNullOrEmpty()) {
            //地块数据缺失
            KitUtil.showToast(R.string.route_create_recovery_error_06)
            return
        }

        // Coordinates are kept scaled by 10^7 and are turned into degrees here. Example: 301234567
        // × 1e-7 = 30.1234567.
        val breakPoint = BreakPoint()
        breakPoint.fcID = recoverySprayData.fcID
        breakPoint.latitude = recoverySprayData.latitude * 1e-7
        breakPoint.longitude = recoverySprayData.longitude * 1e-7
        breakPoint.pointIndex = recoverySprayData.waypointIndex
        breakPoint.route = route
        // The event carries the UAV, a one-element list holding the land's guid and the break
        // point with the parsed route attached.
        Bus.post(
            CreateRouteEvent(
                uav,
                arrayListOf(ILand.from(contractLandEntity!!).guid),
                breakPoint
            )
        )
    }

    /**
     * Follows the same check order and toasts as the spray variant, but reads the spread system's
     * exception record and its wayPointIndex field.
     */
    fun onSpreadRecoveryRoute(uav: Uav, fm: FragmentManager) {
        val recoverySpreadData: SpreadSystemData.Exception = uav.spreadData.exception
        if (recoverySpreadData.routeGuid.isEmpty()) {
            KitUtil.showToast(R.string.route_create_recovery_error_01)
            return
        }

        val routeEntity =
            PrivateDB.getDatabase().routeDao().query(recoverySpreadData.routeGuid)
        if (routeEntity == null) {
            //没有发送过航线
            KitUtil.showToast(R.string.route_create_recovery_error_02)
            return
        }

        var route: Route<*>? = null
        if (routeEntity.type == Route.TYPE_STANDARD) {
            route = JsonUtils.jsonToBean(
                routeEntity.rawData,
                StandardRoute::class.java
            )
        } else if (routeEntity.type == Route.TYPE_VECTOR) {
            route = JsonUtils.jsonToBean(
                routeEntity.rawData,
                VectorRoute::class.java
            )
        }
        if (route == null) {
            //没有发送过航线
            KitUtil.showToast(R.string.route_create_recovery_error_02)
            return
        }

        val contractUid: String? = route.contractUid
        val landUid: String? = route.landUid
        if (TextUtils.isEmpty(contractUid) || TextUtils.isEmpty(landUid)) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_253))
            return
        }
        // The non-null assertions rely on the isEmpty check above, which has already returned for
        // null uids.
        val contractLandEntity = PrivateDB.getDatabase().contractLandDao().query(contractUid!!, landUid!!)
        if (contractLandEntity == null) {
            //地块已删除
            KitUtil.showToast(R.string.route_create_recovery_error_03)
            return
        }

        if ((route.wayPoints?.size ?: 0) <= recoverySpreadData.wayPointIndex) {
            KitUtil.showToast(R.string.route_create_recovery_error_04)
            return
        }

        if (contractLandEntity!!.content.isNullOrEmpty()) {
            //地块数据缺失
            KitUtil.showToast(R.string.route_create_recovery_error_06)
            return
        }

        val breakPoint = BreakPoint()
        breakPoint.fcID = recoverySpreadData.fcID
        // Same 10^7 scaling as the spray path, e.g. 1134567890 becomes 113.456789 degrees.
        breakPoint.latitude = recoverySpreadData.latitude * 1e-7
        breakPoint.longitude = recoverySpreadData.longitude * 1e-7
        breakPoint.pointIndex = recoverySpreadData.wayPointIndex
        breakPoint.route = route
        Bus.post(
            CreateRouteEvent(
                uav,
                arrayListOf(ILand.from(contractLandEntity!!).guid),
                breakPoint
            )
        )
    }

    /**
     * A null route only shows a toast. The edit panel opens only while the task is paused and the
     * UAV is in the air; every other state shows a different toast.
     */
    fun onDynamicOption(uav: Uav, route: Route<*>?, containerId: Int, fm: FragmentManager) {
        if (route == null) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_254))
            return
        }
        if (uav.isTaskPaused() && uav.isOnTheAir()) {
            val fragment = RouteRuntimeModifyFragment()
            fragment.uav = uav
            fragment.setRoute(route)
            // The fragment is added directly, without looking up or removing any fragment already
            // under FG_EDIT_ROUTE.
            fm.beginTransaction().add(containerId, fragment, "FG_EDIT_ROUTE")
                .commit()
        } else {
            KitUtil.showToast(Res.getString(R.string.operation_0228_255))
        }
    }

    /**
     * Results from stopTask and resumeTask arrive here; stopTask reports 0 when its task gives no
     * value.
     */
    interface OperationCallback<T> {
        fun onSuccess(result: T)

        fun onError(e: Throwable)
    }
}
