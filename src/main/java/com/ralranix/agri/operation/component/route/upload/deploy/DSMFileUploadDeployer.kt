/*
 * Reads the whole DSM file from RouteFileUtil.DSMFilePath and copies it to the flight controller
 * under DSM_DIR in three phases: open for writing to get a task index, write the bytes in packs at
 * rising addresses, then close. Each pack publishes a ProgressMessageEvent with its percentage and
 * byte count. Refusals, timeouts and command errors become UploadExceptions with the
 * terrain-failure text and their own codes. A missing file fails before anything is sent.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.base.util.dev.RouteFileUtil
import com.ralranix.agri.operation.component.route.upload.ProgressMessageEvent
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileClose
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileWrite
import java.io.File

/**
 * Writes the terrain (DSM) height file that RoutePlanningContentBase.buildDsmRouteFile made into
 * the flight controller's file system, in packs of [PACK_SIZE] bytes, for terrain mode 2.
 */
class DSMFileUploadDeployer : BaseDeployer() {
    private val CODE_DSM_FAIL = 8001
    private val CODE_DSM_TIMEOUT = 8002
    private val CODE_DSM_ERROR = 8003

    override fun deploy(uc: RouteUploadContext) {
        val file = File(RouteFileUtil.DSMFilePath)
        if (!file.exists()) {
            // Thrown outside the try, so it keeps the missing-file text instead of being rewrapped
            // with the terrain-failure one.
            throw UploadException(uc.getString(R.string.operation_0228_311)).code(CODE_DSM_FAIL)
        }
        val bytes = file.readBytes()
        val fc = CommandManager.fcCommand
        val timeout = if (uc.endpoint is RemoteEndPoint) 2000L else 800L
        val message = uc.getString(R.string.operation_route_upload_dsm)
        try {
            val open = FCFileOpen.Param(0L, (DSM_DIR + RouteFileUtil.DSMFileName).toByteArray())
            open.mode = MODE_WRITE
            val opened = uc.session.call(fc.fileOpen(open)).setTo(uc.endpoint).timeout(timeout).retry(3)
                .execute().getResult<FCFileOpen.Result>()
            // Any nonzero result from the controller means the open was refused.
            if (opened == null || opened.result != 0) {
                throw FailureException()
            }
            // Every write and close refers to the opened file through this index.
            val taskIndex = opened.taskIndex
            var address = 0
            try {
            while (address < bytes.size) {
                if (uc.isCancelled) {
                    // Cancelling stops sending but still falls through to the normal close, and
                    // deploy then returns without an error.
                    break
                }
                // For a 1000-byte file the packs are 0..480, 480..960 and 960..1000, so the last
                // one is short.
                val end = Math.min(address + PACK_SIZE, bytes.size)
                val written = uc.session.call(fc.fileWrite(FCFileWrite.Param(taskIndex, address.toLong(), bytes.copyOfRange(address, end))))
                    .setTo(uc.endpoint).timeout(timeout).retry(3).execute().getResult<FCFileWrite.Result>()
                if (written == null || written.result != 0) {
                    throw FailureException()
                }
                address = end
                // Progress uses the end of the pack just written. For example, 480 of 1000 bytes
                // gives 48.0 and the text 480/1000.
                uc.publishProgress(ProgressMessageEvent(address * 100.0 / bytes.size, message, "$address/${bytes.size}"))
            }
            } catch (e: Exception) {
                // One attempt to close, with its own errors swallowed, so the handle is not left
                // open. The original exception is then rethrown for the outer mapping.
                runCatching { uc.session.call(fc.fileClose(FCFileClose.Param(taskIndex))).setTo(uc.endpoint).timeout(timeout).execute() }
                throw e
            }
            val closed = uc.session.call(fc.fileClose(FCFileClose.Param(taskIndex))).setTo(uc.endpoint)
                .timeout(timeout).retry(3).execute().getResult<FCFileClose.Result>()
            if (closed == null || closed.result != 0) {
                throw FailureException()
            }
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_terrain_fail), e).code(CODE_DSM_FAIL)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_terrain_fail), e).code(CODE_DSM_TIMEOUT)
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_terrain_fail), e).code(CODE_DSM_ERROR)
        }
    }

    companion object {
        const val PACK_SIZE = 480
        const val MODE_WRITE = 2
        const val DSM_DIR = "/dsm/"
    }
}
