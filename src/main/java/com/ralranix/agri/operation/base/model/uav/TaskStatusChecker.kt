/*
 * Polls one Uav on each check call and turns changes in its flight, task, spray and tap-and-go
 * data into route state updates, saved route records and FlightEvent posts on Bus. The RC,
 * tap-and-go, QA-obstacle and spray checks run on every call. Task-status handling, go-home
 * detection, route progress and obstacle-avoid checks run at most once per second, gated by
 * mLastTime. The status handlers compare the live TaskData with mLastTaskData, which is written at
 * the end of each gated pass, so they react to a status being entered rather than to every tick.
 * All previous-value fields belong to the instance, so one checker's edges only make sense for a
 * single Uav polled in order.
 */
package com.ralranix.agri.operation.base.model.uav

import android.util.Log

import com.vividsolutions.jts.geom.util.AffineTransformation
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.event.route.FlightEvent
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.IUser
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.component.debug.PrescriptionUploadedOverlay
import com.ralranix.agri.operation.component.etc.express.ExpressUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.math.jts.JtsHelper

class TaskStatusChecker {
    /**
     * Time of the last gated pass; starting at 0 lets the first call run the gated block.
     */
    private var mLastTime = 0L
    /**
     * Snapshot of currentPoint and status from the previous gated pass, read by every onTask*
     * handler.
     */
    private val mLastTaskData = TaskData()

    /**
     * Holds the previous and current PTFStatus so checkTapAndGo can detect transitions.
     */
    private val tapAndGoStatus = ComparedValue(0)

    /**
     * Flight status seen on the previous call, used only for RC enter/leave edges.
     */
    private var lastRCStatus = 0
    private var lastFlightError = 0

    /**
     * isGoHome from the previous gated pass; the go-home work runs only on a false-to-true change.
     */
    private var lastGoHomeStatus = false//返航状态
    private var lastCompletedRouteId: Long = 0L
    /**
     * Time of the last completion handling; onTaskCompleted ignores a new DONE entry within 10
     * seconds of it.
     */
    private var lastCompletedTime: Long = 0L

    /**
     * Base for the QA distance threshold, max(qaMaxDistance - 5, 5.0), which is 45 with this
     * value.
     */
    private var qaMaxDistance: Double = 50.0//距离
    private var qaMaxDistanceCheck = false

    /**
     * Local plane for the QA obstacle geometry, created from the first position seen and then
     * reused so every later point shares one origin.
     */
    private var projection: SimpleProjection? = null
    private var mLastFlightStatus: Long = 0L

    /**
     * Previous UAV position for the QA track segment; 0.0 means none has been stored yet.
     */
    private var lastUavLat = 0.0
    private var lastUavLng = 0.0
    /**
     * Centroid distance and heading recorded for the last obstacle the extended track hit.
     */
    private var lastDistance = 0.0
    private var lastHeading = 0.0

    /**
     * 检查飞机状态是否改变
     */
    @Suppress("ConstantConditionIf")
    fun check(uav: Uav) {
        val now = System.currentTimeMillis()

        // Edge detectors and the prescription log run on every call, before the once-per-second
        // gate.
        showPrescriptionProgress(uav)

        checkRC(uav)

        checkTapAndGo(uav)

        //1s更新下列状态
        if (now - mLastTime >= 1000L) {
            mLastTime = now

            //用户信息
            val user = OperationGlobal.user

            //当前飞行数据
            val fcData = uav.fcData

            //上次任务数据
            val lastTask = mLastTaskData

            //当前任务数据
            val task = uav.taskData

            //当前路线
            val route = task.route ?: return

            // A null landUid is looked up as an empty key.
            val progress = ILand.progress.get(route.landUid ?: "")

            val builder = StringBuilder()

            progress.targets.forEachIndexed { index, it ->
                if (it.items.sum() > 0) {
                    builder.append("${index}  ")
                }
            }

            val status = task.status

            // Statuses not listed here, such as RTH, fall through; RTH is picked up by checkGoHome
            // below.
            when (status) {
                TaskStatus.RUNNING -> onTaskRunning(lastTask, task, uav, route, user)//任务运行中
                TaskStatus.PAUSED -> onTaskPaused(lastTask, task, uav, route, user)//任务暂停
                TaskStatus.DONE -> onTaskCompleted(lastTask, task, uav, route, user)//任务完成
                TaskStatus.FAULT -> onTaskFailure(lastTask, task, uav, route, user)//任务失败
            }

            checkGoHome(uav, user)

            // mLastFlightStatus still holds the value from the previous gated pass, so this
            // compares the old status with the new STOP status.
            if (this.mLastFlightStatus > 1 && fcData.flightStatus == FlightStatus.STOP && uav.fcData.flightError == 12) {
                route.state = RouteState.FAILURE_LAND
                route.updateProgress(task)

                RouteUtil.saveChanged(route)
                RouteRecordHelper.appendLog(user, uav, route, task.currentPoint)
                RouteRecordHelper.updateRecordRouteState(route.guid, RouteState.FAILURE_LAND)
            }

            // The snapshot is written only after the handlers and the failure check have run, so
            // they compared against the previous pass.
            lastTask.currentPoint = task.currentPoint
            lastTask.status = status

            //更新刷新时间
            lastTask.updateTime = System.currentTimeMillis()
            this.mLastFlightStatus = fcData.flightStatus.toLong()

            // For standard and vector routes, progress is the route length up to currentPoint and
            // the requirement is the full length; toLong truncates both.
            if (route.type == Route.TYPE_STANDARD || route.type == Route.TYPE_VECTOR) {
                task.routeProgress = RouteUtil.computeRouteLength(route, task.currentPoint).toLong()
                task.routeCompletedRequired = RouteUtil.computeRouteLength(route).toLong()
            } else if (route.type == Route.TYPE_SPIRAL) {
                //航点的param1大于0时计入总数，currentPoint已越过该航点时进度+1
                var completedRequired = 0
                var routeProgress = 0
                val size = route.wayPoints.size
                for (index in 0 until size) {
                    val wp = route.wayPoints[index]

                    if (wp.param1 > 0) {
                        completedRequired++
                    }

                    if (wp.param1 > 0 && index < task.currentPoint) {
                        routeProgress++
                    }
                }
                task.routeProgress = routeProgress.toLong()
                task.routeCompletedRequired = completedRequired.toLong()
            }

            // Obstacle-avoid edges are sampled at the same once-per-second rate, so a flightError
            // that comes and goes within one second can be missed.
            checkObstacleAvoid(uav)
        }

        if(AppConfig.DEBUG.FOR_QA_TEST) {
            qaObstacleCheck(uav)
        }

        checkSprayContainerEmpty(uav)

        AppConfig.USER.CONTINUED_MISSION
    }

    /**
     * Makes the UAV hover when the spray tank runs low during work on a work waypoint, then posts
     * event 501; this needs the feature flag and module 10 online.
     */
    private fun checkSprayContainerEmpty(uav: Uav) {
        if(!AppConfig.USER.SPRAY_CONFIG.ENABLED_CONTAINER_EMPTY_GOHOME) {
            return
        }

        if(!uav.moduleManager.isOnline(10)) {
            return
        }

        try {
            val route = uav.taskData.route ?: return

            val currentPointIndex = uav.taskData.currentPoint

            // A currentPoint outside the waypoint list, such as -1 before any point, ends the
            // check.
            if(currentPointIndex < 0 || currentPointIndex >= route.wayPoints.size) {
                return
            }

            val currentPoint = route.wayPoints[currentPointIndex]

            val sprayData = uav.sprayData

            // Qualifying calls need not be consecutive: the counter is reset only after a
            // successful command, so three qualifying calls are enough even when other calls fall
            // between them.
            if (!sprayData.sprayEmptyAction && uav.taskData.status == TaskStatus.RUNNING && currentPoint.isRefType(WayPoint.REF_TYPE_FLAG_WORK) && sprayData.capacity < 500) {

                sprayData.sprayEmptyActionCount++
                if(sprayData.sprayEmptyActionCount >= 3) {

                    // A failed link query gives null, which skips the command but still posts the
                    // event below.
                    val localLinkStatus: Boolean? = try {
                        uav.getLinkStatus(1).isOnLine()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    localLinkStatus?.also {

                        try {
                            val session: ISession
                            val endpoint: IEndPoint
                            val timeout: Long

                            // The local link is tried first with a 300 ms timeout; otherwise the
                            // remote session is used with 1000 ms.
                            if (it) {
                                session = SessionManager.getLocalSession() ?: throw IllegalArgumentException("no session")
                                endpoint = uav.localEndpoint ?: throw IllegalArgumentException("no endpoint")
                                timeout = 300
                            } else {
                                session = SessionManager.getRemoteSession() ?: throw IllegalArgumentException("no session")
                                endpoint = uav.remoteEndpoint ?: throw IllegalArgumentException("no endpoint")
                                timeout = 1000
                            }

                            // 0x06: 悬停
                            val command = CommandManager.fcCommand.setFlight(0x06, 0)

                            // Once the command succeeds, sprayEmptyAction stays true and the
                            // condition above stops further attempts until that flag is cleared.
                            sprayData.sprayEmptyAction = session
                                .call(command)
                                .setTo(endpoint)
                                .retry(2)
                                .timeout(timeout)
                                .execute()
                                .booleanResult

                            if(sprayData.sprayEmptyAction) {
                                sprayData.sprayEmptyActionCount = 0
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Posted whether or not the command succeeded; after a failure the counter
                    // stays at 3 or more, so every later qualifying call retries and posts again.
                    Bus.post(FlightEvent(501, uav, null))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * QA-only path for manual RC flight: it extends the track segment from the last position,
     * tests it against 1.0-buffered land obstacles, and lowers the RC and AB speeds as the UAV
     * nears the first obstacle it hits.
     */
    private fun qaObstacleCheck(uav: Uav) {
        if(!AppConfig.DEBUG.FOR_QA_TEST_RC_OBSTACLE) {
            return
        }

        if (uav.fcData.flightStatus != FlightStatus.RC) {
            return
        }

        try {
            val route = uav.taskData.route
            val land = route?.land

            if (route != null && land != null) {

                // On the first call only the position is stored below, because there is no segment
                // to test yet.
                if (lastUavLat != 0.0 && lastUavLng != 0.0) {

                    val proj = projection ?: SimpleProjection(
                        uav.fcData.latitude,
                        uav.fcData.longitude
                    ).also {
                        projection = it
                    }

                    val lastUavPoint = GeometryUtil.toPoint(proj, LatLng(lastUavLat, lastUavLng))
                    val uavPoint = GeometryUtil.toPoint(
                        proj,
                        LatLng(
                            uav.fcData.latitude,
                            uav.fcData.longitude
                        )
                    )

                    val factory = JtsHelper.getGeometryFactory()

                    val line = factory.createLineString(arrayOf(lastUavPoint.coordinate, uavPoint.coordinate))

                    if (line.length > 0) {
                        //把航迹线段延长到至少12米
                        val scale = Math.max(12 / line.length, 1.0)
                        val longLine = AffineTransformation.scaleInstance(
                            scale,
                            scale,
                            lastUavPoint.coordinate.x,
                            lastUavPoint.coordinate.y
                        ).transform(line)

                        Log.d("QA", "lastUavPoint: $lastUavPoint")
                        Log.d("QA", "uavPoint: $uavPoint")
                        Log.d("QA", "line: $line")
                        Log.d("QA", "longLine: $longLine")

                        for (obstacle in land.obstacles) {
                            val obstaclePolygon = GeometryUtil.toPolygon(proj, obstacle.points)

                            val bufferedObstacle = GeometryUtil.buffer(obstaclePolygon, 1.0)

                            val p = bufferedObstacle.centroid

                            if (bufferedObstacle.intersects(longLine)) {
                                Log.d("QA", "obstacle(buffered): $bufferedObstacle")

                                // The first intersection coordinate is where the extended track
                                // enters the buffered obstacle, and it is used below as the
                                // obstacle distance.
                                val intersection = bufferedObstacle.intersection(longLine)

                                if (intersection.isEmpty) {
                                    continue
                                }

                                val d = uavPoint.distance(p)

                                val h = uav.fcData.heading

                                Log.d("QA", "center distance, last: ${FloatFormat.f1(lastDistance)}，curr: ${FloatFormat.f1(d)}")
                                Log.d("QA", "heading, last: ${FloatFormat.f1(lastHeading)}，curr: ${FloatFormat.f1(h)}")

                                // Speeds change only while the UAV is getting closer to the
                                // obstacle centroid; moving away only updates lastDistance.
                                if(d < lastDistance) {
                                    val obstacleDistance = uavPoint.coordinate.distance(intersection.coordinates.first())

                                    Log.d("QA", "obstacle distance: $obstacleDistance")
                                    val delta = Math.abs(d - lastDistance)

                                    //距离小于0.1不响应
                                    if(delta > 0.1) {
                                        // Speed tiers by distance to the entry point: below 3
                                        // gives 0, 3 to 6 gives 8, 6 to 16 gives 15, and 16 or
                                        // more gives 5.
                                        if (obstacleDistance < 3.0) {
                                            hoverByObstacle(uav, 0)
                                        } else if (obstacleDistance >= 3.0 && obstacleDistance < 6.0) {
                                            hoverByObstacle(uav, 8)
                                        } else if (obstacleDistance >= 6.0 && obstacleDistance < 16.0) {
                                            hoverByObstacle(uav, 15)
                                        } else {
                                            hoverByObstacle(uav, 5)
                                        }
                                    }
                                }

                                // Only the first obstacle the extended track hits is tracked;
                                // break stops the scan, so lastDistance always refers to that
                                // obstacle.
                                lastHeading = h
                                lastDistance = d

                                break
                            }
                        }
                    }
                }
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }

        // The position is stored even after an exception, so the next segment starts from this
        // call's position.
        lastUavLat = uav.fcData.latitude
        lastUavLng = uav.fcData.longitude
    }

    /**
     * Reads the current RC flight options over the local session, overwrites both abSpeed and
     * rcSpeed with speed, and writes them back; the write's boolean result is not checked. The log
     * prints speed / 10, so 8 shows as 0.8.
     */
    private fun hoverByObstacle(uav: Uav, speed: Int = 0) {

        try {

            val session = SessionManager.getLocalSession() ?: return

            val options: RCFlightOptions = session
                .call(CommandManager.rcCommand.flightOptions)
                .retry(0)
                .execute()
                .notNullResult

            Log.d("DEV", "get flight options: $options")
            Log.d("DEV", "set option to ${FloatFormat.f1(speed / 10.0)}")

            options.apply {
                abSpeed = speed
                rcSpeed = speed
            }

            session
                .call(CommandManager.rcCommand.setFlightOptions(options))
                .retry(0)
                .execute()
                .booleanResult

        } catch (e: Exception) {
            // Any failure is rethrown as RuntimeException; in qaObstacleCheck the surrounding
            // catch absorbs it.
            throw RuntimeException("获取遥控喷洒参数失败")
        }
    }

    private fun checkQATest(uav: Uav) {
        if(!AppConfig.DEBUG.FOR_QA_TEST) {
            return
        }

        val route = uav.taskData.route ?: return

        val takeOffPoint = route.takeOffPoint ?: return

        if (uav.fcData.flightStatus == FlightStatus.RC) {
            return
        }

        if (uav.taskData.status == TaskStatus.RUNNING) {
            val pos = LatLng(uav.fcData.latitude, uav.fcData.longitude)

            // The UAV's recorded takeoff coordinates are used when both are nonzero; otherwise the
            // route's takeOffPoint is used.
            val startPoint: ILatLng = if(Math.abs(uav.fcData.takeoffLatitude) > 0 && Math.abs(uav.fcData.takeoffLongitude) > 0) {
                LatLng(uav.fcData.takeoffLatitude, uav.fcData.takeoffLongitude)
            } else {
                takeOffPoint
            }

            val distance: Double = SphericalUtil.computeDistanceBetween(startPoint, pos)

            Log.d("DEV", "distance=$distance, qaMaxDistanceCheck=$qaMaxDistanceCheck")
            // Threshold example: qaMaxDistance 50 gives 45; anything at or below 10 gives the 5.0
            // floor.
            if (!qaMaxDistanceCheck && distance > Math.max(qaMaxDistance - 5, 5.0)) {
                qaMaxDistanceCheck = true
                Bus.post(FlightEvent(8001, uav, null))
                Log.d("DEV", "post QA_MAX_DISTANCE Event")
            } else {
                qaMaxDistanceCheck = false
            }
        }
    }

    //处方图进度
    private fun showPrescriptionProgress(uav: Uav) {
        val fcData = uav.fcData

        val schama = PrescriptionUploadedOverlay.schama
        val data = PrescriptionUploadedOverlay.data

        if (schama != null && data != null) {
            // Latitude and longitude are truncated to 1e-7 degree steps, and the same values are
            // used for the projection origin and the grid origin.
            val projection = SimpleProjection((schama.lat * 1e7).toInt() * 1.0E-7, (schama.lng * 1e7).toInt() * 1.0E-7)
            val original = projection.GeoPoint2Point(LatLng((schama.lat * 1e7).toInt() * 1.0E-7, (schama.lng * 1e7).toInt() * 1.0E-7))
            val uavPos = projection.GeoPoint2Point(LatLng(fcData.latitude, fcData.longitude))

            // resolution / 100.0 is the cell size. Example: resolution 50 gives 0.5, and a UAV 3.2
            // east and 1.1 south of the origin lands in column 6, row 2. Rows count down the y
            // axis, and toInt truncates toward zero, so offsets just west or north of the origin
            // also map to 0.
            val column: Int = ((uavPos.x - original.x) / (schama.resolution / 100.0)).toInt()
            val row: Int = ((original.y - uavPos.y) / (schama.resolution / 100.0)).toInt()

            val column2 = if(column < 0 || column >= schama.cloumns) -1 else column
            val row2 = if(row < 0 || row >= schama.rows) -1 else row

            // Row-major cell index; with 10 columns, row 2 column 6 is 26. Out-of-grid positions
            // give -1, and the log shows 0 for the data value.
            val index = if (row2 < 0 || column2 < 0) -1 else schama.cloumns * row2 + column2

            Log.d(
                "PSProgress",
                "column=${column2}, row=${row2}, index=${index}, data=${if (index < 0 || index >= data.size) 0 else data[index]}"
            )
        }
    }

    /**
     * 是否在返航点
     */
    private fun checkGoHome(uav: Uav, user: IUser) {
        val task = uav.taskData

        val route = task.route

        val currentPointIndex = task.currentPoint

        // Going home means RTH status or a current waypoint flagged as a go-home point; the bounds
        // check avoids indexing with -1 or past the list.
        val isGoHome = task.status == TaskStatus.RTH || let {
            route != null && currentPointIndex > -1 && currentPointIndex < route.wayPoints.size && route.wayPoints[currentPointIndex].isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
        }

        // Runs once per entry: while isGoHome stays true on later passes, lastGoHomeStatus blocks
        // repeats.
        if (!lastGoHomeStatus && isGoHome) {
            //已完成：返航
            route?.also {
                it.state = RouteState.COMPLETED_GOHOME
                it.updateProgress(task)

                RouteUtil.saveChanged(it)
                LandUtil.updateLandProgress(uav, it)

                RouteRecordHelper.appendLog(user, uav, it, currentPointIndex)
                RouteRecordHelper.updateRecordRouteState(it.guid, RouteState.COMPLETED_GOHOME)

                Bus.post(FlightEvent(17, uav, it))
            }
        }

        lastGoHomeStatus = isGoHome
    }

    /**
     * 检查避障状态
     */
    private fun checkObstacleAvoid(u: Uav) {
        val fcData = u.fcData

        // Edges on error codes 14 and 10 post 101, 102 or 103; leaving 14 straight into 10 posts
        // 103 instead of 102.
        if(fcData.flightError == 14 && lastFlightError != 14) {
            Bus.post(FlightEvent(101, u, null))
        } else if(fcData.flightError != 14 && lastFlightError == 14 && fcData.flightError != 10) {
            Bus.post(FlightEvent(102, u, null))
        } else if(fcData.flightError == 10 && lastFlightError != 10) {
            Bus.post(FlightEvent(103, u, null))
        }

        lastFlightError = fcData.flightError
    }

    /**
     * 遥控状态
     */
    private fun checkRC(u: Uav) {
        val fcData = u.fcData
        val current = fcData.flightStatus

        // Posts 201 on entering RC flight status and 202 on leaving it; repeated equal statuses
        // post nothing.
        if(lastRCStatus != FlightStatus.RC && current == FlightStatus.RC) {
            Bus.post(FlightEvent(201, u, null))
        } else if(lastRCStatus == FlightStatus.RC && current != FlightStatus.RC) {
            Bus.post(FlightEvent(202, u, null))
        }

        lastRCStatus = current
    }

    /**
     * 轻触飞检查
     */
    private fun checkTapAndGo(u: Uav) {
        val fcData = u.fcData

        // History advances before the STOP return, so a change that happens while stopped is never
        // reported later: for 1 then 2 while stopped, the next call sees last = 2 and posts
        // nothing.
        tapAndGoStatus.update(fcData.PTFStatus)

        if(fcData.flightStatus == FlightStatus.STOP) return

        // Each PTFStatus value maps to its own event: 2 to 301, 5 to 302, 3 to 304 and 6 to 303.
        if(tapAndGoStatus.isChangedTo(2)) {
            Bus.post(FlightEvent(301, u, null))
        }

        if(tapAndGoStatus.isChangedTo(5)) {
            Bus.post(FlightEvent(302, u, null))
        }

        if(tapAndGoStatus.isChangedTo(3)) {
            Bus.post(FlightEvent(304, u, null))
        }

        if(tapAndGoStatus.isChangedTo(6)) {
            Bus.post(FlightEvent(303, u, null))
        }
    }

    /**
     * 任务进行中
     */
    private fun onTaskRunning(
        lastTask: TaskData,
        task: TaskData,
        uav: Uav,
        route: Route<*>?,
        user: IUser
    ) {

        // Both the snapshot and the live status must be RUNNING, so the first gated pass after
        // entering RUNNING only records; work starts once currentPoint moves on a later pass.
        if (lastTask.status == TaskStatus.RUNNING && task.status == TaskStatus.RUNNING) {

            Log.d("DEBUG", "onTaskRunning")

            route?.also {
                // The state is set on every running pass, but the route is saved and logged only
                // when currentPoint changes.
                it.state = RouteState.RUNNING

                if (task.currentPoint != lastTask.currentPoint) {
                    Log.d("DEBUG", "onTaskRunning - target point changed")

                    it.updateProgress(task)

                    RouteUtil.saveChanged(it)

                    Log.d("DEBUG", "onTaskRunning - updateLandProgress")

                    LandUtil.updateLandProgress(uav, it)

                    Log.d("DEBUG", "onTaskRunning- append log")

                    RouteRecordHelper.appendLog(user, uav, it, task.currentPoint)

                    //更新子任务状态
                    val routeSection = RouteUtil.getRouteSectionByWayPointIndex(it, task.currentPoint)

                    routeSection?.also {
                        val currentPoint = task.currentPoint
                        //是否为子任务末尾点
                        if (currentPoint == (routeSection.indexOfWayPoint + routeSection.wayPointCount - 1)) {
                            //这条子任务已经完成
                            RouteRecordHelper.updateRecordRouteState(routeSection.guid ?: "", RouteState.COMPLETED)
                        } else {
                            //没完成
                            RouteRecordHelper.updateRecordRouteState(routeSection.guid ?: "", RouteState.RUNNING)
                        }
                    } ?: run {
                        // Without a matching section, the whole route's record is marked RUNNING
                        // instead.
                        RouteRecordHelper.updateRecordRouteState(it.guid, RouteState.RUNNING)
                    }

                    Bus.post(FlightEvent(13, uav, it))
                }
            }
        }
    }

    /**
     * 任务完成：返航
     */
    private fun onTaskCompletedGoHome(
        lastTask: TaskData,
        task: TaskData,
        uav: Uav,
        route: Route<*>?,
        user: IUser
    ) {
        Log.d("DEBUG", "onTaskCompletedGoHome")

        // Runs only on the pass where the status first becomes RTH relative to the snapshot.
        if (lastTask.status != TaskStatus.RTH) {
            //已完成：返航
            route?.also {
                it.state = RouteState.COMPLETED_GOHOME
                it.updateProgress(task)

                RouteUtil.saveChanged(it)
                LandUtil.updateLandProgress(uav, it)

                RouteRecordHelper.appendLog(user, uav, it, task.currentPoint)
                RouteRecordHelper.updateRecordRouteState(it.guid, RouteState.COMPLETED_GOHOME)

                Bus.post(FlightEvent(17, uav, it))
            }
        }
    }

    /**
     * 任务完成
     */
    private fun onTaskCompleted(
        lastTask: TaskData,
        task: TaskData,
        uav: Uav,
        route: Route<*>?,
        user: IUser
    ) {
        // The DONE entry is handled once per transition, and a second entry within 10 seconds of
        // the last handled one is ignored.
        if (lastTask.status != TaskStatus.DONE) {

            if (System.currentTimeMillis() - lastCompletedTime > 10 * 1000) {
                //防止重复处理
                if (route != null && !route.logOnCompleted) {
                    //已完成
                    route.state = RouteState.COMPLETED
                    route.updateProgress(task)

                    RouteUtil.saveChanged(route)

                    LandUtil.updateLandProgress(uav, route)

                    //航线记录
                    RouteRecordHelper.appendLog(user, uav, route, task.currentPoint)//记录完成日志

                    //更新子任务状态
                    RouteRecordHelper.updateRecordRouteState(route.guid, RouteState.COMPLETED)

                    //更新已处理标志
                    route.logOnCompleted = true
                    // logOnCompleted stays set on the route, so a later DONE entry for the same
                    // route skips this block but still posts event 15 below.
                    lastCompletedRouteId = route.id

                    // The express PWM is switched from CLOSED to OPENED only for FORWARD-tagged
                    // routes and at most once per second.
                    if (AppConfig.DEBUG.DEV_EXPRESS && "FORWARD" == route.tag) {
                        if (System.currentTimeMillis() - ExpressUtil.updateTime > 1000) {
                            if (uav.expressData.pwm == ExpressUtil.CLOSED) {
                                ExpressUtil.setPWM(uav, ExpressUtil.OPENED)
                                ExpressUtil.updateTime = System.currentTimeMillis()
                                Log.i("DEV", "auto set pwm: ${ExpressUtil.OPENED}")
                            }
                        }
                    }
                }

                // Posted even when route is null or was already logged, as long as the 10-second
                // window has passed.
                Bus.post(FlightEvent(15, uav, route))

                lastCompletedTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * 任务失败
     */
    private fun onTaskFailure(
        lastTask: TaskData,
        task: TaskData,
        uav: Uav,
        route: Route<*>?,
        user: IUser
    ) {
        // Event 18 is posted once per entry into FAULT, and only when a route is present.
        if (lastTask.status != TaskStatus.FAULT) {
            route?.also {
                Bus.post(FlightEvent(18, uav, route))
            }
        }
    }

    /**
     * 任务暂停
     */
    private fun onTaskPaused(
        lastTask: TaskData,
        task: TaskData,
        uav: Uav,
        route: Route<*>?,
        user: IUser
    ) {
        // On entry into PAUSED the route state is saved and logged, but route progress is not
        // updated, unlike the completion paths.
        if (lastTask.status != TaskStatus.PAUSED) {
            route?.also {
                it.state = RouteState.PAUSED
                RouteUtil.saveChanged(it)

                RouteRecordHelper.appendLog(user, uav, it, task.currentPoint)
                RouteRecordHelper.updateRecordRouteState(it.guid, RouteState.PAUSED)
            }
        }
    }

    /**
     * Two-slot history: update shifts current into last, so any change is visible for exactly one
     * update.
     */
    class ComparedValue<T>(initValue: T) {
        var last: T = initValue

        var current: T = initValue

        var updateTime: Long = 0

        fun update(newValue: T) {
            last = current
            current = newValue

            updateTime = System.currentTimeMillis()
        }

        /**
         * True only on the update where value first appears; for updates 1, 2, 2 it returns false,
         * true, false for value 2.
         */
        fun isChangedTo(value: T): Boolean {
            return last != value && current == value
        }
    }
}
