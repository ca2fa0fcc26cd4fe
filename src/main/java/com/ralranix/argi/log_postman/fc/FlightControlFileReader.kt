/*
 * Copies one file from the flight controller to a phone file, pack by pack, over a session. start
 * opens the session if needed, pings, waits, then readFile opens the remote file, and the open
 * result fixes taskIndex, totalSize and totalPackNum. Each pack is read at offset pack × 480,
 * appended to the local file and reported through progress and the listener. The remote file is
 * closed in a finally block using the recorded taskIndex. The outcome reaches the listener as
 * UPDATE_OK, FAIL, CANCELLED or ERROR, and stop only sets a flag that the loops poll.
 */
package com.ralranix.argi.log_postman.fc

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.FCCommands
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileClose
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileRead
import com.ralranix.agri.operation.session.update.BaseUpdater
import com.ralranix.agri.operation.session.update.CancelledException
import com.ralranix.agri.operation.session.update.IUpdater
import com.ralranix.agri.operation.session.update.OnUpdateListener
import com.ralranix.agri.operation.session.update.UpdateException
import com.ralranix.agri.operation.session.update.UpdateProgress
import com.ralranix.agri.operation.session.util.FilePathUtils
import com.ralranix.agri.operation.session.util.HexString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class FlightControlFileReader(
    val session: ISession,
    val endpoint: IEndPoint,
    val destPath: String,
    val parentPath: String,
    val fileNameInPhone: String,
    listener: OnUpdateListener
) : BaseUpdater(listener) {

    val TAG = "FlightControlFileReader"

    /**
     * Reset, sized and timed in openFile, then advanced by each pack's returned length and handed
     * to the listener after every pack.
     */
    val progress = UpdateProgress()
    /**
     * Remote file handle from the open command; every read and the final close use it.
     */
    var taskIndex = 0
    var totalSize: Long = 0
    var finishSize: Long = 0
    /**
     * Next pack to read and the loop counter; the read loop ends when it reaches totalPackNum.
     */
    var currentPackNum = 0
    var totalPackNum = 0

    val fc: FCCommands by lazy { initCommand() }

    /**
     * Set by stop and polled by checkCancelled before each ping, before the transfer, at each pack
     * and at each read attempt; the next poll after it is set throws CancelledException.
     */
    var cancelled = false

    companion object {
        const val READ_TIMEOUT = 1000L //read超时
        const val DEFAULT_TIMEOUT = 1000L //默认超时
        /**
         * Applies only to file read commands; open, close and ping use DEFAULT_RETRY.
         */
        const val READ_RETRY = 100 //read重试
        const val DEFAULT_RETRY = 5 //默认重试
        /**
         * Pack size in bytes: sets both the requested length of each read and the stride between
         * read offsets.
         */
        const val BUFFER_SIZE = 480 //读取缓冲
    }

    /**
     * Each round checks cancellation first, so stop can take effect between pings; each ping uses
     * a 100 ms timeout.
     */
    private fun ping(times: Int) {
        for (count in 0 until times) {
            checkCancelled()
            Log.d(TAG, "Ping...")
            val cmd: ICommand<*> = fc.fcData
            session.call(cmd)
                .timeout(100L)
                .retry(DEFAULT_RETRY)
                .setTo(endpoint)
                .execute()
            Log.d(TAG, "Ping ok")
        }
    }

    /**
     * Runs the whole transfer synchronously; exceptions thrown by readFile are logged and become
     * FAIL, while errors from opening the session or pinging, and cancellation before the
     * transfer, reach the outer catch as ERROR or CANCELLED.
     */
    override fun start() {
        try {
            if (!session.isOpened) {
                session.open()
            }

            ping(DEFAULT_RETRY)

            var success = false
            // Counters are cleared so a repeated start begins again from the first pack;
            // totalPackNum and totalSize are set again when the file is opened.
            currentPackNum = 0
            finishSize = 0
            Thread.sleep(DEFAULT_TIMEOUT)

            checkCancelled()
            try {
                readFile() //数据传输
                success = true
            } catch (e: Exception) {
                logError("Transfer File Error: " + e.message)
            }

            if (success) {
                listener.onUpdateStatusChanged(IUpdater.Status.UPDATE_OK, null)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.FAIL, null)
            }
        } catch (e: Throwable) {
            if (e is CancelledException) {
                listener.onUpdateStatusChanged(IUpdater.Status.CANCELLED, e)
            } else {
                listener.onUpdateStatusChanged(IUpdater.Status.ERROR, e)
            }
        }
    }

    /**
     * Only raises the flag; the transfer stops at the next checkCancelled call, not immediately.
     */
    override fun stop() {
        cancelled = true
    }

    private fun initCommand(): FCCommands {
        return CommandManager.fcCommand
    }

    @Throws(CancelledException::class)
    private fun checkCancelled() {
        if (cancelled) {
            throw CancelledException()
        }
    }

    @Throws(Exception::class)
    private fun readFile() {
        logMessage("Read File Start")
        var fos: FileOutputStream? = null
        try {
            var openResult: FCFileOpen.Result? = null
            // The block reports success once openFile returns a non-null result; retry is given 20
            // as its count.
            retry(20) {
                openResult = openFile()
                openResult != null
            }
            taskIndex = openResult?.taskIndex ?: 0
            // A successful open with task index 0 and a null result both become UpdateException
            // 5000, ending the transfer before any local file is created.
            if (openResult != null && taskIndex == 0) {
                throw UpdateException(
                    5000,
                    "Open FC File Fail: $openResult"
                )
            }
            if (openResult == null) {
                throw UpdateException(
                    5000,
                    "Open FC File Fail: " + "Unknown Error"
                )
            }

            // create file
            FilePathUtils.makeDirectory(parentPath)
            // FileOutputStream on this file truncates it, so an earlier file with the same name is
            // overwritten rather than appended to.
            val file = File(parentPath + File.separator + fileNameInPhone)
            logMessage("path = " + file.absolutePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            fos = FileOutputStream(file)

            // read_data
            var readLen = 0
            // For a 1000-byte file totalPackNum is 3, so packs 0, 1 and 2 are read at offsets 0,
            // 480 and 960; a zero-length file gives 0 packs and leaves an empty local file.
            while (currentPackNum < totalPackNum) {
                checkCancelled()
                // Every request, including the last, asks for BUFFER_SIZE bytes; progress counts
                // the length the device reports back.
                readLen = BUFFER_SIZE
                var readOk = false
                var readResult: FCFileRead.Result? = null
                // The block receives the attempt number, logs from the second attempt on, and
                // succeeds only when the result code is 0; it rereads the same offset because
                // currentPackNum advances only after a good read.
                retry(50) { retry: Int ->
                    checkCancelled()
                    if (retry > 0) {
                        logWarning("Read FC File Retry: $retry")
                    }
                    val address = getSizeByPackNum(currentPackNum)
                    readResult = read(address, readLen)
                    readOk = readResult?.result == 0
                    readOk
                }

                // A pack still failing after the retries aborts the transfer with UpdateException
                // 5200 carrying the result and file system codes.
                if (!readOk) {
                    throw UpdateException(
                        5200,
                        "Read File Error: " + readResult?.result + "-" + readResult?.fsResult
                    )
                }
                logWarning(HexString.valueOf(readResult!!.data))
                // Data is written and the counters advanced only after a successful read, so the
                // local file holds packs in order with no gaps.
                fos.write(readResult!!.data)
                currentPackNum++;
                finishSize += readResult!!.length
                progress.finishSize = finishSize
                progress.sampleSpeed(readResult!!.length)
                listener.onUpdateProgress(progress)
                logMessage(
                    "Update Progress: " + progress.percent + "%, "
                            + finishSize + " / " + totalSize + ", "
                            + "pack_num=" + currentPackNum + "/" + totalPackNum + ", "
                            + "speed=" + progress.speed + "B/s, "
                            + "time=" + progress.timeUsed
                )
            }
            logMessage("Read File Completed")
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        } finally {
            // Sync, flush and close each have their own catch, so a failure in one still lets the
            // others run.
            if (fos != null) {
                try {
                    fos.fd.sync()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    fos.flush()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Runs on success and on failure, closing the remote task recorded in taskIndex; a
            // nonzero code is only logged.
            val close = closeFile(taskIndex)
            if (close.result != 0) {
                logError("Close FC File Error(" + close.result + "-" + close.fsResult + ")")
            }
        }
        logMessage("Read File End")
    }

    @Throws(Exception::class)
    private fun openFile(): FCFileOpen.Result? {
        // The remote path is sent as the UTF-8 bytes of destPath.
        val param = FCFileOpen.Param(0L, destPath.toByteArray())
        param.mode = 1
        val cmd = fc.fileOpen(param)
        val result = session.call(cmd)
            .setTo(endpoint)
            .timeout(READ_TIMEOUT)
            .retry(DEFAULT_RETRY)
            .execute()
            .getResult<FCFileOpen.Result>()
            ?: throw RuntimeException("open result is null")
        // On result code 0 the open also sets up the transfer state; any other code returns null
        // and leaves taskIndex, totalSize and progress unchanged.
        if (result.result == 0) {
            taskIndex = result.taskIndex
            totalSize = result.fileLength
            progress.reset()
            progress.totalSize = totalSize
            progress.startTime = System.currentTimeMillis()
            // Ceiling of totalSize / BUFFER_SIZE: 960 bytes gives 2 packs, 961 gives 3.
            totalPackNum = (totalSize / BUFFER_SIZE + if (totalSize % BUFFER_SIZE == 0L) 0 else 1).toInt()
            return result
        }
        return null
    }

    /**
     * Maps a pack number to its byte offset, e.g. pack 2 starts at 960.
     */
    private fun getSizeByPackNum(packNum: Int): Long {
        return (packNum * BUFFER_SIZE).toLong()
    }

    @Throws(Exception::class)
    private fun read(address: Long, readLen: Int): FCFileRead.Result? {
        Log.d(TAG, "READ FC FILE, task=$taskIndex, address=$address, cloumns=$readLen")
        val cmd = fc.fileRead(FCFileRead.Param(taskIndex, address, readLen))
        val result = session.call(cmd)
            .setTo(endpoint)
            .timeout(READ_TIMEOUT)
            .retry(READ_RETRY) // 100
            .execute()
            .getResult<FCFileRead.Result>()
        // A missing result is thrown as RuntimeException, so a returned value is never null
        // despite the nullable return type.
        if (result == null) {
            throw RuntimeException("read result is null")
        }
        Log.d(TAG, "READ FC FILE, result=$result")
        return result
    }

    @Throws(Exception::class)
    private fun closeFile(taskIndex: Int): FCFileClose.Result {
        logWarning("CLOSE FC FILE, task=$taskIndex")
        val cmd = fc.fileClose(FCFileClose.Param(taskIndex))
        val result = session.call(cmd)
            .setTo(endpoint)
            .timeout(READ_TIMEOUT)
            .retry(DEFAULT_RETRY)
            .execute()
            .getResult<FCFileClose.Result>()
        // A missing result is thrown instead of returned, so readFile always gets a result to
        // check.
        if (result == null) {
            throw RuntimeException("close result is null")
        }
        Log.d(TAG, "CLOSE FC FILE, result=$result")
        return result
    }

    /**
     * Uses its own fixed log tag rather than TAG.
     */
    private fun logMessage(message: String) {
        Log.i("FCFILEREADER", message)
    }

}
