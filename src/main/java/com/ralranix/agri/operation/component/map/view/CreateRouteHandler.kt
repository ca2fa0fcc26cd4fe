/*
 * Checks a route-creation request on a background single task and, when every check passes, builds
 * a RouteProject from the cached lands, the event's UAV and its break point. handle loads progress
 * for each land, then runs the checks in a fixed order: fields, device, time, no-fly, obstacles.
 * The first failing check throws a RuntimeException carrying a localized message, which ends the
 * task body before any project is built. The running task is kept in a field so cancelHandle can
 * stop it.
 */
package com.ralranix.agri.operation.component.map.view

import com.vividsolutions.jts.geom.Coordinate
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.GpsTimeUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.build.RouteOptionLimit
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.util.LandUtil
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.nofly.NoFly
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import kotlin.math.abs

class CreateRouteHandler {
    /**
     * Holds only the latest task; calling handle again replaces this reference without cancelling
     * the earlier task.
     */
    private var task: SingleTask<RouteProject>? = null

    // 空田块检查
    @Throws(RuntimeException::class)
    private fun checkFields(lands: List<ILand>) {
        // Rejecting an empty list here matters because handle later reads lands.first() for the
        // route type.
        if (lands.isEmpty()) {
            throw RuntimeException(Res.getString(R.string.operation_0228_120))
        }
    }

    // 飞机在线检查
    @Throws(RuntimeException::class)
    private fun checkDevice(uav: Uav, lands: List<ILand>) {
        if (!uav.isLocalOnline()) {
            throw RuntimeException(Res.getString(R.string.main_uav_task_create_msg_4))
        }

        // A locked value above zero blocks creation unless debug mode is on.
        if (uav.locked > 0 && !AppConfig.isDebugMode()) {
            throw RuntimeException(Res.getString(R.string.main_uav_task_create_msg_1))
        }

        // 多田块检查喷杆、喷头在线状态
        if (lands.size > 1 && uav.moduleManager.contain(25) && !AppConfig.DEBUG.IGNORE_MODULE_CHECK) {
            // Reached only with more than one land, when module 25 is present and the module check
            // is not ignored.
            throw RuntimeException(Res.getString(R.string.operation_err_spray_no_exist))
        }
    }

    // 飞机时间检查
    @Throws(RuntimeException::class)
    private fun checkTime(uav: Uav, lands: List<ILand>) {
        // 判断 飞机时间与系统时间差别，超过一分钟，提示，并且返回
        // In milliseconds, as the plane's time is
        val now = UnixTime.utcNow() * 1000
        // Both values are in milliseconds; for example, a 61000 ms gap with 7 satellites throws,
        // while with 6 or fewer satellites the check never throws, whatever the gap.
        val planeUTCTime = GpsTimeUtil.getTimestamp(uav.rtkData.Week, uav.rtkData.ITOW)
        if (abs(planeUTCTime - now) > 60 * 1000 && uav.fcData.satelliteNumber > 6) {
            throw RuntimeException(Res.getString(R.string.main_uav_task_create_msg_3))
        }
    }

    // 禁飞区检查
    @Throws(RuntimeException::class)
    private fun checkNoFly(uav: Uav, lands: List<ILand>) {
        if (AppConfig.DEBUG.IGNORE_NOFLY_AREA) {
            return
        }

        // 判断当前点是否在禁飞区
        val location = LatLng(uav.fcData.latitude, uav.fcData.longitude)
        // The UAV's current position is checked first, so an unsafe position fails before any land
        // is examined.
        val result = NoFly.manager.checkPoint(location.latitude, location.longitude)

        if (!result.safe) {
            if (AppConfig.DEBUG.FOR_QA_TEST) {
                throw RuntimeException(uav.name + "在电子围栏区域，无法起飞")
            } else {
                throw RuntimeException(uav.name + Res.getString(R.string.route_create_error_in_the_nofly_area))
            }
        }

        // Each land needs a non-empty first boundary ring, and only bounds[0] is tested against
        // the no-fly polygons.
        lands.forEach { land ->
            if (land.bounds.isEmpty() || land.bounds[0].points.isEmpty()) {
                throw RuntimeException(Res.getString(R.string.operation_0228_121))
            }

            val landResult = NoFly.manager.checkPolygon(land.bounds[0].points)
            if (!landResult.safe) {
                // 有交集
                throw RuntimeException(Res.getString(R.string.route_create_error_land_in_nofly_area))
            }
        }
    }

    //检测障碍物
    @Throws(RuntimeException::class)
    private fun checkObstacles(uav: Uav, lands: List<ILand>) {
        // The break leaves only the obstacle loop of the current land, so later lands are still
        // projected, but once set the flag stays true.
        var inObstacle = false
        // Any exception thrown while projecting or building polygons is swallowed, so a land that
        // fails partway counts as clear unless an earlier obstacle already set the flag.
        try {
            lands.forEach foreach1@{ land ->
                if (land.obstacles.isEmpty()) {
                    return@foreach1
                }

                if (land.points.isEmpty() || land.points[0].points.isEmpty()) {
                    return@foreach1
                }

                // Each land gets its own local projection with its origin at the first point of
                // its first point ring, so the UAV point and the obstacle polygons share planar
                // coordinates.
                val refPoint = land.points[0].points[0]
                val uavLatLng = LatLng(uav.fcData.latitude, uav.fcData.longitude)

                val projection = SimpleProjection(refPoint.latitude, refPoint.longitude)
                val droneP = projection.GeoPoint2Point(uavLatLng)
                val jtsPoint = JtsHelper.getGeometryFactory().createPoint(Coordinate(droneP.x, droneP.y))

                if (land.obstacles.isNotEmpty()) {
                    for (obstacle in land.obstacles) {
                        // Fewer than three points cannot form a polygon, so such obstacles are
                        // skipped.
                        if (obstacle.points.size < 3) {
                            continue
                        }
                        val polygon = GeometryUtil.toPolygon(projection, obstacle.points)
                        if (polygon.contains(jtsPoint)) {
                            inObstacle = true
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }

        if (inObstacle) {
            if (AppConfig.DEBUG.FOR_QA_TEST) {
                throw RuntimeException("无人机在电子围栏内, 不能作业")
            } else {
                throw RuntimeException(Res.getString(R.string.operation_0228_122))
            }
        }
    }

    fun handle(event: CreateRouteEvent, successAction: (RouteProject) -> Unit, errorAction: (Throwable) -> Unit) {
        // The lambda's last expression, the RouteProject, becomes the value passed to the success
        // callback.
        task = Task.singleTask { task ->
            // 获取田块
            val lands = ContractManager.getCacheLands(event.landGuids)

            // 获取飞机
            val uav = event.uav

            // 获取断点
            val breakPoint = event.breakPoint

            // 加载进行中断带数据
            lands.forEach { land ->
                LandUtil.loadProgress(land)
            }

            // Checks run in this order, and each one runs only if all earlier ones passed.
            checkFields(lands)

            checkDevice(uav, lands)

            checkTime(uav, lands)

            checkNoFly(uav, lands)

            checkObstacles(uav, lands)

            val optionLimit = RouteOptionLimit()
            // The route option limit is always created in the disabled state for projects built
            // here.
            optionLimit.isEnabled = false

            RouteProject().also {
                it.uav = uav
                it.lands.addAll(lands)
                // The route type comes from the first land only; lands is non-empty here because
                // checkFields passed.
                it.type = lands.first().routeType
                it.breakPoint = breakPoint
                it.limit = optionLimit
            }
        }.success { project ->
            successAction(project)
        }.error {
            errorAction(it)
        }.start()
    }

    /**
     * Prints the stack trace, then shows and speaks the message; a null message becomes the text
     * "null" through toString.
     */
    private fun onFailure(err: Throwable) {
        err.printStackTrace()
        KitUtil.showErrorToast(err.message.toString())
        KitUtil.speak(err.message.toString())
    }

    private fun onSuccess(project: RouteProject) {

    }

    fun cancelHandle() {
        // Cancels only while the stored task reports running; before the first handle call nothing
        // happens.
        if (task?.isRunning == true) {
            task?.cancel()
        }
    }


}
