/*
 * Builds a config holding the segment count and sends it, then sends one segment command per entry
 * in list order, copying its indices and both endpoint coordinates. Every command must answer
 * true. The first one that does not stops the rest, and the step fails with the spray-failure text
 * and a code for refusal, timeout or command error.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayDisableConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayDisableSegmentData

/**
 * Sends the route's no-spray segments to the spray module (v5): first their count, then each
 * segment. Nothing is sent without the spray module or without segments.
 */
class DisableSprayUploadPart : BaseDeployer() {
    private val CODE_DISABLE_SPRAY_FAIL = 3101
    private val CODE_DISABLE_SPRAY_TIMEOUT = 3102
    private val CODE_DISABLE_SPRAY_ERROR = 3103

    override fun deploy(uc: RouteUploadContext) {
        // A missing route throws IllegalArgumentException, which the catches below do not wrap.
        val route = uc.project.route ?: throw IllegalArgumentException("No Route")
        val segments = route.sprayDisableSegments
        // Returning here counts as success, so the upload goes on to its next step.
        if (segments.isEmpty() || !uc.project.uav.moduleManager.isOnline(10)) {
            return
        }
        // Waits 2000 ms per try for a RemoteEndPoint and 500 ms otherwise.
        val timeout = if (uc.endpoint is RemoteEndPoint) 2000L else 500L
        try {
            val config = SetSprayDisableConfigData()
            config.count = segments.size
            send(uc, CommandManager.sprayV5Command.setSprayDisableConfig(config), timeout)
            // Segments already sent before a failure are not resent or undone here.
            segments.forEach {
                val data = SetSprayDisableSegmentData()
                data.index = it.mIndex
                data.targetIndex = it.mTargetIndex
                data.latA = it.latA
                data.lngA = it.lngA
                data.latB = it.latB
                data.lngB = it.lngB
                send(uc, CommandManager.sprayV5Command.setSprayDisableSegment(data), timeout)
            }
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_DISABLE_SPRAY_FAIL)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_DISABLE_SPRAY_TIMEOUT)
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_DISABLE_SPRAY_ERROR)
        }
    }

    /**
     * Sends with three retries. A null or false result raises FailureException, which deploy maps
     * to the refusal code.
     */
    private fun send(uc: RouteUploadContext, cmd: ICommand<Boolean>, timeout: Long) {
        val result = uc.session.call(cmd).timeout(timeout).setTo(uc.endpoint).retry(3).execute().result
        if (result != true) {
            throw FailureException()
        }
    }
}
