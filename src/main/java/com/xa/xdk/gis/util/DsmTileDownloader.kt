/*
 * Downloads a list of DSM map tiles to disk in parallel and reports progress through a callback.
 * start() stops any earlier run, creates a three-thread pool, and starts a background task that
 * checks the network, submits one job per packed tile index, and then polls until the pool has
 * completed its submitted jobs. Each job decodes zoom, x and y, fetches the data with retries,
 * writes it to savePath/data/zoom/x/y.dsm, and updates the shared counters under a write lock.
 * Workers read isDownloading, so stop() makes jobs that have not yet reached that check skip their
 * tile; success or error shuts the pool down and fires the matching callback.
 */
package com.xa.xdk.gis.util

import com.xa.xdk.common.Res
import com.xa.xdk.core.xLog
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.support.gis.dsm.DSMService
import org.osmdroid.util.MapTileIndex
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.locks.ReentrantReadWriteLock

class DsmTileDownloader {
    var option = Option()
    /**
     * Used with retryRequest, 3 allows up to four fetch attempts per tile.
     */
    private var retryTimes = 3
    private var threadPool: ExecutorService? = null
    private var callback: TileDownloadCallback? = null
    /**
     * Volatile because the caller's thread writes this flag while the pool's worker threads read
     * it.
     */
    @Volatile
    var isDownloading = false
        private set

    private var task:SingleTask<*>?=null

    fun setCallback(callback: TileDownloadCallback?) {
        this.callback = callback
    }

    fun start(){
        // Stopping first shuts down the previous run's pool and task before threadPool is
        // replaced.
        stop()
        threadPool = Executors.newFixedThreadPool(3)
        callback?.onDownloadStarted()
        isDownloading = true
        val dsm = DSMService()

        // Every worker lambda shares these counters, and they change only while the write lock is
        // held.
        var progress = 0
        var success = 0
        var error = 0
        val lock = ReentrantReadWriteLock()
        // Runs block until it succeeds, at most time + 1 attempts
        fun retryRequest(time: Int, block: (Int) -> Boolean): Boolean {
            var count = 0
            while(!block(count)) {
                Thread.sleep(200)
                // With time 3 and a block that always fails, the block runs with counts 0 through
                // 3 and sleeps 200 ms after each attempt, so the tile takes at least 800 ms before
                // false is returned.
                if (count++ >= time) {
                    return false
                }
            }
            return true
        }
        // The path and the tile list are read once here, so reassigning option fields during a run
        // does not affect it.
        val savePath = option.savePath
        val list = option.tiles
        val download = TileDownloadProgress()
        download.total = list.size
        task = Task.singleTask<Unit> {
            // Throwing here sends the run to the error handler before any job is submitted.
            if (!NetworkUtil.isNetworkAvailable(Res.context) || !NetworkUtil.touchDns("")) {
                throw AppException(4000)
            }
            list.forEach {
                threadPool?.execute {
                    try {
                        var zoom: Int
                        var y: Int
                        var x: Int
                        val readLock = lock.readLock()
                        readLock.lock()
                        try {
                            zoom = MapTileIndex.getZoom(it)
                            y = MapTileIndex.getY(it)
                            x = MapTileIndex.getX(it)

                        } finally {
                            readLock.unlock()
                        }

                        xLog { "zoom:$zoom,x:$x,y:$y" }
                        // A tile skipped here is not counted in progress, success or error.
                        if (!isDownloading) {
                            return@execute
                        }


                        var result = retryRequest(retryTimes) { time ->
                            if (time > 0) {
                                xLog { "$zoom,$x,$y,time:$time" }
                            }
                            try {
                                val data = dsm.getData(zoom, x, y)
                                if (data == null) {
                                    // Null data becomes an exception, which the catch below turns
                                    // into a failed attempt.
                                    throw RuntimeException("no image")
                                }
                                val file =
                                    File("$savePath/data/$zoom/$x/$y.dsm")
                                xLog { "file:${file.absolutePath}" }
                                if (!file.parentFile.exists()) {
                                    file.parentFile.mkdirs()
                                }
                                if (!file.exists()) {
                                    file.createNewFile()
                                }
                                file.writeBytes(data)
                                true
                            } catch (e: InterruptedException) {
                                // Rethrowing lets the interrupt from shutdownNow end the retry
                                // loop instead of being counted as a failed tile.
                                throw e
                            } catch (e: Exception) {
                                xLog { e }
                                false
                            }
                        }

                        // A read lock cannot be upgraded to the write lock, so any read holds this
                        // thread has are released first and taken again in the finally block.
                        val ll = lock.readLock()

                        val holdCount = if (lock.writeHoldCount == 0) {
                            lock.readHoldCount
                        } else {
                            0
                        }

                        for (i in 0 until holdCount)
                            ll.unlock()

                        val wl = lock.writeLock()
                        // Counter updates and onDownloadProgress run one at a time, on a worker
                        // thread.
                        wl.lock()
                        try {


                            if (result) {
                                success++
                            } else {
                                error++
                            }
                            // Progress counts every finished tile: 10 tiles with 7 written and 3
                            // failed give done 7, error 3 and progress 10.
                            progress++
                            download.done = success
                            download.error = error
                            download.progress = progress
                            callback?.onDownloadProgress(download)

                        } finally {
                            for (i in 0 until holdCount)
                                ll.lock()
                            wl.unlock()
                        }
                    } catch (e: InterruptedException) {
                        // the pool was shut down while this tile was in progress
                    }
                }
            }
            if (threadPool is ThreadPoolExecutor) {
                while (true) {
                    val executor = threadPool as ThreadPoolExecutor
                    // The task ends only once the completed count matches the submitted count, so
                    // the success handler runs after the jobs have finished.
                    if (executor.taskCount == executor.completedTaskCount) {
                        break
                    } else {
                        xLog { "当前存在${executor.taskCount - executor.completedTaskCount}个任务" }
                        Thread.sleep(1000)
                    }
                }
            }
        }.success{
            // Both handlers clear the flag and shut the pool down before notifying the callback.
            isDownloading = false
            releaseThreadPool()
            callback?.onDownloadCompleted(download)
        }.error {
            isDownloading = false
            releaseThreadPool()
            callback?.onDownloadError(it)
        }.start()
    }

    fun stop() {
        isDownloading = false
        task?.apply {
            if (isRunning()) {
                cancel()
            }
        }
        releaseThreadPool()
        xLog {  }
    }


    private fun releaseThreadPool() {
        try {
            // shutdownNow interrupts running workers and drops queued jobs; the field keeps the
            // dead pool until start() assigns a new one.
            if (threadPool?.isShutdown != true) {
                threadPool?.shutdownNow()
            }
        } catch (e: Exception) {
        }
        xLog {  }
    }



    class Option {
        var uuid = ""
        var minLevel = TileDownloadConfig.DSM_MIN_LEVEL
        var maxLevel = TileDownloadConfig.DSM_MAX_LEVEL
        /**
         * Each entry is an osmdroid MapTileIndex packed value, decoded into zoom, x and y by the
         * worker jobs.
         */
        var tiles: List<Long> = mutableListOf()
        var savePath: String = ""

    }
}
