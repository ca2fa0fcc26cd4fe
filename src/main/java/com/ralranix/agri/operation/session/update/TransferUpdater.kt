package com.ralranix.agri.operation.session.update

import java.io.File

/**
 * A firmware transfer whose outcome is told once it has ended: UPDATE_OK when the device accepts
 * the file, FAIL when it refuses it, CANCELLED after stop(), ERROR on any other failure (an
 * UpdateException carries the step's code). A listener that throws on a failed state makes
 * start() throw.
 */
abstract class TransferUpdater(val sourceFile: File, listener: OnUpdateListener) : BaseUpdater(listener) {

    companion object {
        const val ERR_SRC_FILE_NOT_FOUND = 4001
        const val ERR_SRC_FILE_IS_ZERO = 4002
    }

    val progress = UpdateProgress()

    @Volatile
    var cancelled = false

    /**
     * Sends the file; true when the device accepted it.
     */
    protected abstract fun transfer(data: ByteArray): Boolean

    override fun start() {
        var status: Int
        var error: Throwable? = null
        try {
            status = if (transfer(readSource())) IUpdater.Status.UPDATE_OK else IUpdater.Status.FAIL
        } catch (e: CancelledException) {
            status = IUpdater.Status.CANCELLED
            error = e
        } catch (e: Throwable) {
            logError("update failed: $e")
            status = IUpdater.Status.ERROR
            error = e
        }
        listener.onUpdateStatusChanged(status, error)
    }

    /**
     * Only sets the flag; the transfer stops before its next pack.
     */
    override fun stop() {
        cancelled = true
    }

    /**
     * The file's bytes, with the progress started on their size and UPDATING told.
     */
    private fun readSource(): ByteArray {
        log("Update '$sourceFile'")
        if (!sourceFile.exists()) {
            throw UpdateException(ERR_SRC_FILE_NOT_FOUND, "Source File was Not Found, path=$sourceFile")
        }
        val data = sourceFile.readBytes()
        if (data.isEmpty()) {
            throw UpdateException(ERR_SRC_FILE_IS_ZERO, "Source File Size is Zero")
        }
        progress.reset()
        progress.totalSize = data.size.toLong()
        progress.startTime = System.currentTimeMillis()
        progress.speedStart = progress.startTime
        listener.onUpdateStatusChanged(IUpdater.Status.UPDATING, null)
        return data
    }

    /**
     * Counts a sent pack that ends at byte [end] into the progress and tells it.
     */
    protected fun onPackSent(length: Int, end: Int) {
        progress.finishSize = end.toLong()
        progress.sampleSpeed(length)
        listener.onUpdateProgress(progress)
    }

    protected fun checkCancelled() {
        if (cancelled) throw CancelledException()
    }
}
