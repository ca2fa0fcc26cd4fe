/*
 * Pushes a firmware file to one module over a session in packs of at most 800 bytes, and reports
 * progress and final status to the listener. start runs the whole exchange: it checks the file,
 * sends an update request, then the file size and pack count, then streams the packs in order with
 * retries. stop only raises a flag, which start checks before each pack and each attempt, so a
 * cancellation ends with a CANCELLED status rather than ERROR. Every command is addressed to
 * moduleType and built by the lazily created api.
 */
package com.ralranix.agri.operation.session.update.dispenser

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.protocol.up5a.Update5ACommand
import com.ralranix.agri.operation.session.protocol.up5a.Update5ACommandFactory
import com.ralranix.agri.operation.session.protocol.up5a.Update5ACommands
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.session.BaseSession
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import java.io.File
import java.io.FileInputStream

class Update5AFirmwareUpdater(
        val moduleType: Int,
        val session: ISession,
        val endpoint: IEndPoint,
        val sourceFile: File,
        listener: OnUpdateListener
) : BaseUpdater(listener) {

    companion object {

        const val MODULE_TYPE_XRTK = 0
        const val MODULE_TYPE_DT = 1
        const val MODULE_TYPE_4G = 2

        /**
         * Each data pack carries at most this many bytes, and the pack count sent to the module is
         * derived from it.
         */
        const val BUFFER_SIZE = 800
        const val DEFAULT_TIMEOUT = 1000L
        const val DEFAULT_RETRY = 5

        const val WRITE_TIMEOUT = 3000L
        const val WRITE_RETRY = 20

        const val ERR_UNKNOWN = 0
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
        const val ERR_SRC_FILE_SKIP = 4003
        const val ERR_XRTK_UPDATE_START = 5000
        const val ERR_XRTK_SET_INFO = 5001
        const val ERR_XRTK_SEND = 5002
    }

    val progress = UpdateProgress()

    var totalSize = 0L
    var finishSize = 0L
    var totalPackNum = 0
    var currentPackNum = 0

    var cancelled = false

    /**
     * Built on first use, which is the requestUpdate call in start.
     */
    private val api by lazy { initCommand() }

    override fun start() {
        var updateStarted = false
        try {
            log("Update '$sourceFile'")

            if (!sourceFile.exists()) {
                throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$sourceFile")
            }

            totalSize = sourceFile.length()
            if (totalSize == 0L) {
                throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
            }

            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()

            // Ceiling division: a 1700-byte file gives 1700 / 800 = 2, plus 1 for the 100-byte
            // remainder, so 3 packs.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()
            // The module is asked to enter update mode, then told the file size and pack count,
            // before any data is sent.
            session.call(api.requestUpdate().typed() as ICommand<*>).setTo(endpoint).execute()

            val updateInfoParam = UpdateInfo.Param(totalSize, totalPackNum)
            session.call(api.setFileSize(updateInfoParam).typed() as ICommand<*>).setTo(endpoint).execute()
            println("升级包信息:$updateInfoParam")
            updateStarted = true

            FileInputStream(sourceFile).use { fis ->
                val buf = ByteArray(BUFFER_SIZE)
                while (currentPackNum < totalPackNum) {
                    checkCancelled()

                    // The last read may be shorter than BUFFER_SIZE, so only the bytes actually
                    // read are copied into the pack.
                    val length = fis.read(buf)
                    val data = buf.copyOf(length)

                    var isSendSuccess = false
                    // The block returns whether the pack was accepted. If isSendSuccess is still
                    // false afterwards, the update is aborted with ERR_XRTK_SEND.
                    retry(DEFAULT_RETRY) { count ->
                        checkCancelled()
                        if (count > 0) {
                            logWarning("Send Data Retry: $count")
                        }
                        // Because the final pack is sent with noWait, it counts as sent as soon as
                        // execute returns, and no acknowledgement is checked.
                        if (currentPackNum == totalPackNum - 1) {
                            //最后一包特殊处理，收不到回复
                            (session as? BaseSession)?.getResponse(0xf3)

                            val param = UpdatePackage.Param(data)
                            session.call(api.sendData(param).typed() as ICommand<*>).noWait(true).setTo(endpoint).execute()
                            isSendSuccess = true
                        } else {
                            val param = UpdatePackage.Param(data)
                            // Per-call retries are off and the timeout is 5000 ms, so every resend
                            // comes only from the outer retry loop. A null or false result counts
                            // as a failure.
                            val result = session.call(api.sendData(param).typed() as ICommand<*>).timeout(5000L).retry(0).setTo(endpoint).execute().result as Boolean?
                            isSendSuccess = result == true
                        }

                        return@retry isSendSuccess
                    }
                    if (!isSendSuccess) {
                        throw UpdateException(ERR_XRTK_SEND, "Send Data Fail")
                    }

                    // The counters advance only after a pack succeeds, so finishSize tracks bytes
                    // acknowledged, or just sent for the last pack.
                    currentPackNum++
                    finishSize += length
                    progress.finishSize = finishSize
                    progress.sampleSpeed(length)
                    listener.onUpdateProgress(progress)
                    log("Update Progress: ${progress.percent}%, $finishSize / $totalSize, pack_num=$currentPackNum/$totalPackNum")
                }
                updateStarted = false
                if (currentPackNum == totalPackNum) {
                    listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
                } else {
                    listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
                }
            }
        } catch (e: Throwable) {
            // Any failure, including the file checks and send errors, goes to the listener rather
            // than being thrown to the caller of start.
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        }
    }

    override fun stop() {
        cancelled = true
    }

    private fun checkCancelled() {
        if (cancelled) throw CancelledException()
    }

    /**
     * Addresses the command to the module being updated.
     */
    private fun <T> Update5ACommand<T>.typed(): Update5ACommand<T> = apply { type = moduleType }

    /**
     * Builds the Update5ACommands proxy from a ProtocolRetrofit that has the Update5A command
     * factory registered.
     */
    private fun initCommand(): Update5ACommands {
        val builder = ProtocolRetrofit.Builder()
        builder.addCommandFactory(Update5ACommand::class.java, Update5ACommandFactory() as ICommandFactory)
        val protocol = builder.build()
        return protocol.create(Update5ACommands::class.java)
    }
}
