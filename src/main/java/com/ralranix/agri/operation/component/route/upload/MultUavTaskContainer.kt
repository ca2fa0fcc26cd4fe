/*
 * Keeps a shared registry of UAV route entries and uploads or flies their routes through
 * SuperUploadRouteTask. add() projects every route onto one local plane anchored at the first
 * entry's land. It rejects a route whose buffered line meets another UAV's route, replaces that
 * UAV's earlier entry and starts an upload. recover() adds or drops entries from a UAV's own task
 * state without uploading, and takeoff() starts a flight per entry and removes the entry on
 * success. One set of callbacks registered through the on* methods serves all uploads and list
 * takeoffs.
 */
package com.ralranix.agri.operation.component.route.upload

import com.vividsolutions.jts.geom.Geometry
import com.xa.xdk.common.Res
import com.xa.xdk.core.XLogcat
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

object MultUavTaskContainer {
    private val SAFE_DISTANCE = 1.5

    /**
     * Only checkLegality(uav) appends to it, and adds each UAV once; nothing in this object reads
     * it or removes from it.
     */
    val uavList = mutableListOf<Uav>()

    private var dataList = mutableListOf<Data>()
    /**
     * Returns the live mutable list, not a copy, so changes made through it affect collision
     * checks and takeoff lookups.
     */
    val data get() = dataList

    /**
     * Origin of the local plane used for collision checks. It is set whenever an entry is added to
     * an empty list, so it is always set before checkLegality(data) runs on a non-empty list.
     */
    private lateinit var pj: SimpleProjection

    /**
     * project is not a constructor argument and must be assigned before the entry is passed to
     * add(), since upload() throws when it is null.
     */
    class Data(uav: Uav, land: ILand, route: Route<*>?) {
        var uav: Uav
        var land: ILand
        var route: Route<*>?

        init {
            this.uav = uav
            this.land = land
            this.route = route
        }

        var project: RouteProject? = null

        override fun toString(): String {
            return "Data(uav=${uav.name}, land=${land}, route=$route, project=$project)"
        }
    }

    /**
     * The first entry needs no collision check and only fixes the projection origin. If its upload
     * throws, nothing is added, but the origin stays set.
     */
    fun add(data: Data) {
        if (dataList.isEmpty()) {
            initSimpleProjection(data)
            upload(data)
            dataList.add(data)
            //check results
            XLogcat.i("first data add:$dataList")
        } else {
            // The index is taken before checkLegality removes the UAV's earlier entry, so a failed
            // upload can put that entry back at its old position. With no earlier entry, index is
            // -1 and old is null.
            val index = dataList.indexOfFirst { it.uav == data.uav }
            val old = dataList.getOrNull(index)
            if (!checkLegality(data!!)) {
                throw RuntimeException(Res.getString(R.string.operation_route_intersects))
            }
            try {
                upload(data)
            } catch (e: Exception) {
                if (old != null && old !in dataList) dataList.add(index, old)
                throw e
            }
            // The new entry is appended at the end, so a replaced entry moves to the back of the
            // list.
            dataList.add(data)
            XLogcat.i("data add:$dataList")
        }
    }


    /**
     * Registers an entry with no collision check and no upload, so its project stays null; only
     * recover() calls it.
     */
    private fun add(uav: Uav, route: Route<*>?, land: ILand) {
        if (dataList.isEmpty()) {
            pj = SimpleProjection(LatLng(land.bounds[0].points[0].latitude, land.bounds[0].points[0].longitude))
            val data = Data(uav, land, route = route)
            dataList.add(data)
        } else {
            val data = Data(uav, land, route = route)
            dataList.add(data)
        }
    }

    /**
     * Adds the UAV's own unstarted task to the list, or drops its entry once its task has left
     * UN_RUN.
     */
    fun recover(uav: Uav) {
        checkLegality(uav)

    }

    private fun checkLegality(uav: Uav) {
        val uavData = dataList.firstOrNull { it.uav == uav }

        // An unknown UAV is recorded once in uavList even when it has no land or is not at status 1.
        if (uavData == null) {
            if (uav !in uavList) uavList += uav
            val taskData = uav.taskData
            val land = taskData.land
            if (land == null) {
                return
            }
            if (uav.taskData.status == TaskStatus.UN_RUN) {
                add(uav, taskData.route, ILand.from(land))

            }
        } else {
            // A listed UAV whose task is no longer UN_RUN is removed, so its route stops blocking
            // other UAVs.
            if (uav.taskData.status != TaskStatus.UN_RUN) {
                remove(uavData)

            }
        }
    }

    fun remove(data: Data?) {
        data?.let { dataList.remove(it) }
        XLogcat.i("data remove:${this.dataList}")
    }

    /**
     * The parameter shadows the field, so this.dataList below means the container's list. Each
     * entry gets its own task, and a missing session returns before any task starts.
     */
    fun takeoff(dataList: List<Data>) {
        val session = SessionManager.getLocalSession() ?: return
        dataList.forEach {

            val uav = it.uav
            val route = it.route
            val land = it.land
            val project = RouteProject().apply {
                this.uav = uav
                this.route = route
                lands += land
                type = land.routeType
            }
            // An entry whose UAV has no local endpoint is skipped; the entries after it are still
            // started.
            val endpoint = uav.localEndpoint ?: return@forEach
            val task = SuperUploadRouteTask(RouteUploadContext(session, endpoint, project))
            Task.singleTask {
                task.startFlightTransaction()
                task.onProgress(AbstractProgressTask.Action {
                    onProgressAction?.invoke(it)
                })
            }.success {
                //Flight Success
                val data = this.dataList.firstOrNull { it.uav == uav }
                // The entry is looked up again by UAV on completion, so it is removed even if the
                // list changed meanwhile. If it is already gone, remove(null) only logs.
                remove(data)
                takeoffOnSuccessAction?.invoke()
            }.error {
                //Flight Failed
                onErrorAction?.invoke(it)
                KitUtil.showErrorToast(it.message)
            }.start()
        }
    }

    /**
     * Starts the same flight for one UAV but reports only through the error toast: no progress,
     * error or takeoff callback fires. A missing session or endpoint returns silently.
     */
    fun takeoff(uav: Uav, route: Route<*>?, land: ILand) {
        val project = RouteProject().apply {
            this.uav = uav
            this.route = route
            lands += land
            type = land.routeType
        }
        val session = SessionManager.getLocalSession() ?: return
        val endpoint = uav.localEndpoint ?: return
        val task = SuperUploadRouteTask(RouteUploadContext(session, endpoint, project))
        Task.singleTask {
            task.startFlightTransaction()
        }.success {
            //Flight Success
            val data = this.dataList.firstOrNull { it.uav == uav }
            remove(data)
        }.error {
            //Flight Failed
            KitUtil.showErrorToast(it.message)
        }.start()
    }

    private fun initSimpleProjection(data: Data) {
        pj = SimpleProjection(LatLng(data.land.bounds[0].points[0].latitude, data.land.bounds[0].points[0].longitude))
    }

    private fun checkLegality(data: Data): Boolean {
        //Check the associative dataList for collision
        var requestRoute = data.route
        // A missing route, in the request or in any other UAV's entry, aborts the check with an
        // exception rather than a false result.
        if (requestRoute == null) throw RuntimeException("route is null")
        val requestString = RouteGeometryUtil.toLineString(pj, requestRoute.wayPoints)
                ?: throw RuntimeException("land ID:${requestRoute.landId},wayPoint is null")

        val requestGeometry: Geometry = requestString.buffer(SAFE_DISTANCE)

        dataList.forEach {
            // The UAV's own earlier route is skipped, so resubmitting a changed route for the same
            // UAV never collides with itself.
            if (it.uav==data.uav)  return@forEach

            val existRoute = it.route
            if (existRoute == null) {
                throw RuntimeException("route is null")
            }
            val existString = RouteGeometryUtil.toLineString(pj, existRoute.wayPoints)
                    ?: throw RuntimeException("land ID:${existRoute.landId},wayPoint is null")
            val existGeometry: Geometry = existString.buffer(SAFE_DISTANCE)

            // intersects also counts touching buffers, so centre lines exactly 3.0 apart are
            // rejected.
            if (requestGeometry.intersects(existGeometry)) {
                //路线相交，Confirmed is illegal data
                return false
            }
        }
        // This runs only after every other route has passed, so a rejected request leaves the old
        // entry in place.
        for (exist in dataList) {
            if (exist.uav==data.uav){
                remove(exist)
                break
            }
        } //an earlier entry for the same uav is replaced by the new one

        return true
    }

    /**
     * Each slot holds one handler shared by every upload or takeoff; registering again replaces
     * the previous handler.
     */
    private var uploadOnSuccessAction: (() -> Unit)? = null
    private var onProgressAction: ((Any) -> Unit)? = null
    private var onErrorAction: ((Throwable) -> Unit)? = null
    private var uploadOnCancelAction: (() -> Unit)? = null
    private var takeoffOnSuccessAction: (() -> Unit)? = null

    /**
     * Only the latest upload is kept, so cancelUploadTask() cannot reach earlier uploads that are
     * still running.
     */
    private var uploadRouteTask: SuperUploadRouteTask? = null
    /**
     * Each setter returns the object so that registrations can be chained.
     */
    fun onSuccess(action: () -> Unit): MultUavTaskContainer {
        uploadOnSuccessAction = action
        return this
    }

    fun onProgress(action: (Any) -> Unit): MultUavTaskContainer {
        onProgressAction = action
        return this
    }

    fun onError(action: (Throwable) -> Unit): MultUavTaskContainer {
        onErrorAction = action
        return this
    }

    fun onCancel(action: () -> Unit): MultUavTaskContainer {
        uploadOnCancelAction = action
        return this
    }

    fun onTakeoff(action: () -> Unit): MultUavTaskContainer {
        takeoffOnSuccessAction = action
        return this
    }

    fun cancelUploadTask() {
        uploadRouteTask?.run {
            if (isRunning()) {
                cancel()
            }
        }
    }

    private fun upload(container: Data) {

        // These checks throw before silent mode is turned on, so a failure here leaves the silent
        // state unchanged.
        val session = SessionManager.getLocalSession() ?: throw RuntimeException("no session")
        val endpoint = container.uav.localEndpoint ?: throw RuntimeException("no endPoint")
        val project = container.project ?: throw RuntimeException("project is null")

        // The success, error and cancel handlers below each turn silent mode back off.
        SessionManager.setSilent(true)
        val context = RouteUploadContext(session, endpoint, project)
        this.uploadRouteTask = SuperUploadRouteTask(context).apply {
            isStandby = true
            onProgress(AbstractProgressTask.Action {
                onProgressAction?.invoke(it)
            }).onSuccess(AbstractProgressTask.Action {
                // The planning flag is cleared only on success, not on error or cancel.
                container.uav.isRoutePlanning = false
                SessionManager.setSilent(false)
                uploadOnSuccessAction?.invoke()
            }).onError(AbstractProgressTask.Action {
                SessionManager.setSilent(false)
                onErrorAction?.invoke(it)
            }).onCancelled(AbstractProgressTask.Action {
                SessionManager.setSilent(false)
                uploadOnCancelAction?.invoke()
            }).start()
        }
    }
}
