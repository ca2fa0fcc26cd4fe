package com.ralranix.agri.operation.session.update

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.boot.BootCommands
import com.ralranix.agri.operation.session.protocol.boot.XLinkUpdateCommand
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import java.io.File
import java.util.zip.CRC32

/**
 * Sends sourceFile to module [type] of the device at endpoint with the boot commands: the request,
 * the file size and pack count, the packs in order, then the finish with the file's CRC-32. The
 * device's answer to the finish ends the update (UPDATE_OK, or FAIL when it refuses the file). The
 * XLink, remote controller, WG and XRTK updaters are this transfer to their own module.
 */
open class BootFirmwareUpdater(
        val session: ISession,
        val endpoint: IEndPoint,
        sourceFile: File,
        val type: Int,
        listener: OnUpdateListener,
        private val version: Int = 0
) : TransferUpdater(sourceFile, listener) {

    companion object {
        /**
         * The boot loader's module numbers, as each device reads the command's type.
         */
        const val TYPE_XRTK = 0
        const val TYPE_MAIN = 1
        const val TYPE_4G = 2
        const val TYPE_XLINK = 3
        const val TYPE_HDLS2 = 5
        const val TYPE_KEYBOARD = 6

        /**
         * Bytes of the file in one pack; with the frame header and index it fits one XLink frame.
         */
        const val PACK_SIZE = 128
        const val DEFAULT_TIMEOUT = 1000L
        const val FINISH_TIMEOUT = 5000L
        const val DEFAULT_RETRY = 5

        const val ERR_REQUEST = 5000
        const val ERR_SET_INFO = 5001
        const val ERR_SEND = 5002
    }

    private val api: BootCommands by lazy { ProtocolRetrofit.Builder().build().create(BootCommands::class.java) }

    override fun transfer(data: ByteArray): Boolean {
        log("Update module $type of $endpoint")
        val packNum = (data.size + PACK_SIZE - 1) / PACK_SIZE
        checkCancelled()
        if (!call(api.requestUpdate(version), DEFAULT_TIMEOUT, DEFAULT_RETRY).booleanResult) {
            throw UpdateException(ERR_REQUEST, "Update Request Refused")
        }
        val info = call(api.setFileInfo(UpdateInfo.Param(data.size.toLong(), packNum)), DEFAULT_TIMEOUT, DEFAULT_RETRY).result
        if (info?.result != 1) {
            throw UpdateException(ERR_SET_INFO, "File Info Refused")
        }

        for (index in 0 until packNum) {
            checkCancelled()
            val from = index * PACK_SIZE
            val to = minOf(from + PACK_SIZE, data.size)
            val pack = UpdatePackage.Param(data.copyOfRange(from, to))
            // A pack whose answer is lost is sent again with the same index; the device accepts
            // an index it already holds, so a repeat does not shift the file.
            val sent = retry(DEFAULT_RETRY) { count ->
                checkCancelled()
                if (count > 0) {
                    logWarning("Send Pack $index Retry: $count")
                }
                call(api.sendPack(index, pack), DEFAULT_TIMEOUT, 0).booleanResult
            }
            if (!sent) {
                throw UpdateException(ERR_SEND, "Send Pack $index/$packNum Fail")
            }
            onPackSent(to - from, to)
        }
        listener.onUpdateStatusChanged(IUpdater.Status.TRANSFER_OK, null)

        val crc = CRC32().apply { update(data) }.value.toInt()
        val accepted = call(api.finish(crc), FINISH_TIMEOUT, DEFAULT_RETRY).booleanResult
        log("Update finished, accepted=$accepted, ${progress.finishSize} bytes in ${progress.timeUsed} ms")
        return accepted
    }

    private fun <T> call(command: XLinkUpdateCommand<T>, timeout: Long, retry: Int): IResp<T> {
        command.setType(type)
        return session.call(command).setTo(endpoint).timeout(timeout).retry(retry).execute()
    }
}
