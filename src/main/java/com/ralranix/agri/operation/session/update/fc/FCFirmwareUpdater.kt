package com.ralranix.agri.operation.session.update.fc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.model.FCFile
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileClose
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOp
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileWrite
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.TransferUpdater
import com.ralranix.agri.operation.session.update.UpdateException
import java.io.File

/**
 * Writes a firmware file into the flight controller's file store as saveFile (the flight
 * controller updates its modules from there when it restarts): open for writing, the data in
 * packs at their addresses, close; then the file is opened again for reading, and the device's
 * answer of its length tells whether it holds the whole file.
 */
class FCFirmwareUpdater(
        val session: ISession,
        val endpoint: IEndPoint,
        sourceFile: File,
        val saveFile: String,
        listener: OnUpdateListener
) : TransferUpdater(sourceFile, listener) {

    companion object {
        const val PACK_SIZE = 128
        const val DEFAULT_TIMEOUT = 1000L
        const val DEFAULT_RETRY = 5

        const val MODE_READ = 1
        const val MODE_WRITE = 2

        const val ERR_OPEN = 5100
        const val ERR_WRITE = 5101
        const val ERR_CLOSE = 5102
    }

    private val fc = CommandManager.fcCommand

    override fun transfer(data: ByteArray): Boolean {
        log("Write '$saveFile' to the flight controller at $endpoint")
        checkCancelled()
        val open = open(MODE_WRITE)
        for (address in data.indices step PACK_SIZE) {
            checkCancelled()
            val end = minOf(address + PACK_SIZE, data.size)
            val param = FCFileWrite.Param(open.taskIndex, address.toLong(), data.copyOfRange(address, end))
            // Writing at an address is repeatable, so a pack whose answer is lost is written again.
            val written = retry(DEFAULT_RETRY) { call(fc.fileWrite(param), 0).result == FCFile.RESULT_OK }
            if (!written) {
                throw UpdateException(ERR_WRITE, "Write $address-$end of '$saveFile' Fail")
            }
            onPackSent(end - address, end)
        }
        close(open.taskIndex)
        listener.onUpdateStatusChanged(IUpdater.Status.TRANSFER_OK, null)

        val check = open(MODE_READ)
        close(check.taskIndex)
        log("'$saveFile' holds ${check.fileLength} of ${data.size} bytes")
        return check.fileLength == data.size.toLong()
    }

    private fun open(mode: Int): FCFileOpen.Result {
        val param = FCFileOpen.Param(0L, saveFile.toByteArray())
        param.mode = mode
        val result = call(fc.fileOpen(param), DEFAULT_RETRY)
        if (result.result != FCFile.RESULT_OK) {
            throw UpdateException(ERR_OPEN, "Open '$saveFile' Fail(${result.result}-${result.fsResult})")
        }
        return result
    }

    private fun close(taskIndex: Int) {
        val result = call(fc.fileClose(FCFileClose.Param(taskIndex)), DEFAULT_RETRY)
        if (result.result != FCFile.RESULT_OK) {
            throw UpdateException(ERR_CLOSE, "Close '$saveFile' Fail(${result.result}-${result.fsResult})")
        }
    }

    private fun <T : FCFileOp.Result> call(command: FCCommand<T>, retry: Int): T {
        return session.call(command).setTo(endpoint).timeout(DEFAULT_TIMEOUT).retry(retry).execute().notNullResult
    }
}
