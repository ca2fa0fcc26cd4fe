/*
 * Sends each waypoint of the project's route as a SetWayPointData command, numbered by its place
 * in the list, through the context's session to its endpoint. Every command must answer true. A
 * false reply, a timeout or a command error is rethrown as an UploadException with its own code.
 * Progress is published after each accepted waypoint.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.component.route.upload.ProgressMessageEvent
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetWayPointData

/**
 * Sends the route's waypoints one by one, after the route config has told the flight controller
 * how many there are, and reports the share sent. A cancelled upload stops between waypoints.
 */
class WayPointUploadPart : BaseDeployer() {
    /**
     * These codes tell apart the three ways a waypoint can fail: a reply other than true, a
     * timeout, and any other command error.
     */
    private val CODE_WAYPOINT_FAIL = 2001
    private val CODE_WAYPOINT_TIMEOUT = 2002
    private val CODE_WAYPOINT_ERROR = 2003

    override fun deploy(uc: RouteUploadContext) {
        val route = uc.project.route ?: throw IllegalArgumentException("No Route")
        val wayPoints = route.wayPoints
        // A remote endpoint gets a wait of 2000 per call instead of 500, and each call carries
        // retry(3).
        val timeout = if (uc.endpoint is RemoteEndPoint) 2000L else 500L
        val message = uc.getString(R.string.main_route_uploading)
        for (index in wayPoints.indices) {
            // Cancellation is checked before each waypoint and returns without an error.
            if (uc.isCancelled) {
                return
            }
            val wp = wayPoints[index]
            val data = SetWayPointData()
            data.index = index
            data.latitude = wp.latitude
            data.longitude = wp.longitude
            data.height = wp.height
            data.speed = wp.speed
            data.type = wp.type
            data.headType = wp.headType
            data.heightType = wp.heightType
            try {
                val result = uc.session.call(CommandManager.fcCommand.setWayPoint(data))
                    .timeout(timeout).setTo(uc.endpoint).retry(3).execute().result
                // A null result fails too, since only true passes.
                if (result != true) {
                    throw FailureException()
                }
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_route_fail), e).code(CODE_WAYPOINT_FAIL)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_route_fail), e).code(CODE_WAYPOINT_TIMEOUT)
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_route_fail), e).code(CODE_WAYPOINT_ERROR)
            }
            // With four waypoints, the second gives 2 * 100.0 / 4 = 50.0 and "2/4". An empty route
            // publishes nothing.
            uc.publishProgress(
                ProgressMessageEvent((index + 1) * 100.0 / wayPoints.size, message, "${index + 1}/${wayPoints.size}")
            )
        }
    }
}
