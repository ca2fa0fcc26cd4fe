/*
 * Sends the flight controller the return-home settings for the route being uploaded: a home point,
 * a return height and speed, a terrain-follow mode and a heading mode. preDeploy only publishes a
 * progress text. deploy reads the route option, picks the home point and raises or recomputes the
 * return height for spiral and vector routes. It then hands everything to setHomeConfig, which
 * scales the values into integers and sends one command. Every exception, including a missing
 * route, leaves deploy as an UploadException whose code separates a rejected command, a command
 * error, a timeout and anything else.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetGoHomeConfigData
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import kotlin.math.max

class GoHomeDeployer : BaseDeployer() {
    /**
     * Codes attached to the UploadException thrown by deploy, one per catch branch, so callers can
     * tell why the go-home step failed.
     */
    private val CODE_UNKNOWN = 1000
    private val CODE_COMMAND_FAIL = 1001
    private val CODE_COMMAND_TIMEOUT = 1002
    private val CODE_COMMAND_ERROR = 1003

    override fun preDeploy(uc: RouteUploadContext) {
        uc.publishProgress(Res.getString(R.string.operation_0228_138))
    }


    override fun deploy(uc: RouteUploadContext) {
        try {
            val route = uc.project.route
                    ?: throw IllegalArgumentException("No Route")
            val session = uc.session
            val endpoint = uc.endpoint
            val uav = uc.project.uav
            val option = route.option
            option.run {
                val goHome = option.goHome
                // Index 0 selects the project home point. Any other index uses goHome.homePoint,
                // which must then be non-null, or the !! throws and the upload fails with
                // CODE_UNKNOWN.
                val useProjectGoHome = goHome.index == 0  //use project goHome
                // Starts as the configured return height and may be raised below for spiral routes
                // or recomputed for vector routes.
                var height = goHome.height
                val speed = goHome.speed
                val sonar = goHome.terrainEnabled

                // Because run is inline, this return leaves deploy itself, so nothing is sent and
                // no error is raised when go-home is switched off.
                if (!goHomeEnabled) return

                val homePoint = when {
                    useProjectGoHome -> when {
                        // The project home point prefers the route's take-off point and falls back
                        // to the aircraft's current position from its flight-controller data.
                        route.takeOffPoint != null -> LatLng(route.takeOffPoint!!)
                        else -> LatLng(uav.fcData.latitude, uav.fcData.longitude)
                    }
                    else -> LatLng(goHome.homePoint!!)
                }

                when (route) {
                    is SpiralRoute -> {
                        var hitPoint: WayPoint? = null
                        // Walks the waypoints from the end, so hitPoint is the last spiral-type
                        // waypoint; e.g. a return height of 10 and a last spiral point at 15 gives
                        // 15, while a route with no spiral point keeps 10.
                        for (i in route.wayPoints.size - 1 downTo 0) {
                            val p = route.wayPoints[i]
                            if (p.type == WayPoint.TYPE_SPIRAL) {
                                hitPoint = p
                                break
                            }
                        }
                        if (hitPoint != null) {
                            //向家点最小限制为进入点/出点高度
                            height = max(height, hitPoint.height)
                        }
                    }
                    is VectorRoute -> {
                        // last() throws on an empty waypoint list, which deploy reports as
                        // CODE_UNKNOWN.
                        val exitPoint = route.wayPoints.last()
                        // Without radar and terrain both on, a return height of 12 and an exit
                        // point at 20 gives 20; with both on it stays 12.
                        height = when {
                            //使用雷达避障并且雷达打开时不再检测起飞点和返航点的高度差
                            route.option.terrain.radarEnabled && sonar -> goHome.height
                            else -> max(goHome.height, exitPoint.height)
                        }
                    }
                    else -> Unit
                }
                setHomeConfig(session, endpoint, useProjectGoHome, homePoint, sonar, height, speed, option, uav)
            }
        } catch (e: FailureException) {
            // FailureException comes from setHomeConfig when the aircraft answers false or gives
            // no result.
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e).code(CODE_COMMAND_FAIL)
        } catch (e: CommandException) {
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e).code(CODE_COMMAND_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e).code(CODE_COMMAND_TIMEOUT)
        } catch (e: Exception) {
            // Catches everything else, including the missing-route IllegalArgumentException, and
            // keeps the original as the cause.
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e).code(CODE_UNKNOWN)
        }
    }

    private fun setHomeConfig(session: ISession,
                              endpoint: IEndPoint,
                              useProjectGoHome: Boolean,
                              homePoint: ILatLng,
                              sonar: Boolean,
                              height: Double,
                              speed: Double,
                              option: RouteOption, uav: Uav) {
        // Remote endpoints get four times the timeout of local ones.
        val timeout = if (endpoint is RemoteEndPoint) 2000L else 500L
        val data = SetGoHomeConfigData()
        // Flag is 3 for the project home point and 2 for a custom one; tfMode below is 2 when
        // terrain following is on, otherwise 1.
        data.flag = if (useProjectGoHome) 3 else 2
        data.tfMode = if (sonar) 2 else 1

        // head mode depends on obstacle avoidance and whether module 21 is online
        if (option.autoObstacleAvoid) {
            if (uav.moduleManager.isOnline(21)) {
                data.headMode = 3
            } else {
                data.headMode = 4
            }
        } else {
            data.headMode = 2
        }
        // Values are scaled to fixed-point integers and truncated: speed 5.37 becomes 53, height
        // 3.25 becomes 32, and latitude 30.1234567 becomes 301234567. Coordinates times 1E7 stay
        // within Int range, since 180 degrees gives 1.8e9.
        data.speed = (speed * 10.0).toInt()
        data.latitude = (homePoint.latitude * 1E7).toInt()
        data.longitude = (homePoint.longitude * 1E7).toInt()
        data.height = (height * 10.0).toInt()
        // The terrain-follow height is sent equal to the return height.
        data.tfHeight = data.height
        val param = CommandManager.fcCommand.setGohomeConfig(data)
        val result: Boolean? = session.call(param)
                .timeout(timeout)
                .setTo(endpoint)
                .execute().result
        // A null result counts as failure, just like false.
        if (result == null || !result) {
            throw FailureException()
        }
    }
}
