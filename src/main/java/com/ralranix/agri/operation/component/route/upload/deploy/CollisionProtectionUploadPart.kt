/*
 * Sends one collision-protection command carrying [mode] to the endpoint and turns every way it
 * can fail into an UploadException with the route-failure text and a code that tells the kinds
 * apart: refused, timed out, or any other command error.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager

/**
 * Sets the flight controller's collision protection (obstacle-avoidance mode byte) before the
 * waypoints are sent.
 */
class CollisionProtectionUploadPart(private val mode: Int) : BaseDeployer() {
    /**
     * Codes for a refused command, a timeout and any other CommandException, in that order.
     */
    private val CODE_COLLISION_FAIL = 2101
    private val CODE_COLLISION_TIMEOUT = 2102
    private val CODE_COLLISION_ERROR = 2103

    override fun deploy(uc: RouteUploadContext) {
        // A RemoteEndPoint waits 2000 ms per try; any other endpoint waits 500 ms.
        val timeout = if (uc.endpoint is RemoteEndPoint) 2000L else 500L
        try {
            log("Upload Collision Protection: mode=$mode")
            val result = uc.session.call(CommandManager.fcCommand.setCollisionProtection(mode))
                .timeout(timeout).setTo(uc.endpoint).retry(3).execute().result
            // A null result counts as a refusal, the same as false.
            if (result != true) {
                throw FailureException()
            }
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_route_fail), e).code(CODE_COLLISION_FAIL)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_route_fail), e).code(CODE_COLLISION_TIMEOUT)
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_route_fail), e).code(CODE_COLLISION_ERROR)
        }
    }
}
