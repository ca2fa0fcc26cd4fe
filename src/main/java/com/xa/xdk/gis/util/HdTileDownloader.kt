/*
 * Downloads a list of map tiles from the signed HD tile endpoint into the local tile folder in
 * parallel and reports counts through TileDownloadCallback. start builds a fresh three-thread
 * pool; a background task then checks the network, submits one job per tile and waits for them
 * all. Each job retries fetch and updates the shared progress under a lock. The isDownloading
 * flag, cleared by stop, makes queued and retrying jobs give up early, and the task's success or
 * error handler shuts the pool and sends the final callback.
 */
package com.xa.xdk.gis.util

import com.xa.xdk.common.Res
import com.xa.xdk.core.xLog
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.gis.TileSignature
import com.ralranix.cloud.gis.XGisApi
import okhttp3.OkHttpClient
import okhttp3.Request
import org.osmdroid.util.MapTileIndex
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Downloads the HD (orthophoto) tiles of an option from the GIS tile service into
 * TileDownloadConfig.HD_ROOT/z/x/y.png, three at a time, each tried up to retryTimes + 1 times.
 */
class HdTileDownloader {
    private var option = Option()
    private var retryTimes = 3
    private var threadPool: ExecutorService? = null
    private var callback: TileDownloadCallback? = null
    private var task: SingleTask<*>? = null
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    @Volatile
    var isDownloading = false
        private set

    fun setOption(option: Option) {
        this.option = option
    }

    fun setCallback(callback: TileDownloadCallback?) {
        this.callback = callback
    }

    fun start() {
        // Stopping first ends any earlier run and its pool, so two runs never share progress or
        // threads.
        stop()
        val pool = Executors.newFixedThreadPool(3)
        threadPool = pool
        callback?.onDownloadStarted()
        isDownloading = true

        val list = option.tiles
        val uuid = option.getUuid()
        val savePath = option.savePath
        val download = TileDownloadProgress()
        download.total = list.size
        val success = AtomicInteger()
        val error = AtomicInteger()

        // Runs off the caller's thread. When offline, an AppException with code 4000 goes to the
        // error handler below before any tile is submitted.
        task = Task.singleTask<Unit> {
            if (!NetworkUtil.isNetworkAvailable(Res.context)) {
                throw AppException(4000)
            }
            val futures = list.map { tile ->
                pool.submit {
                    // A job still queued at stop sees the flag cleared and ends without counting
                    // its tile, so done plus error can stay below total after a stop.
                    if (!isDownloading) return@submit
                    // With retryTimes 3, the range 0..3 allows up to four attempts, 200 ms apart
                    // after the first; any stops at the first success.
                    val ok = (0..retryTimes).any { time ->
                        if (!isDownloading) return@any false
                        if (time > 0) Thread.sleep(200)
                        fetch(tile, uuid, savePath)
                    }
                    // Locking on the progress object lets the three workers publish consistent
                    // counts, and the callback gets one update at a time, on a pool thread.
                    // Example: 10 tiles with 7 fetched and 1 failed gives progress 8 and percent
                    // 80.
                    synchronized(download) {
                        if (ok) success.incrementAndGet() else error.incrementAndGet()
                        download.done = success.get()
                        download.error = error.get()
                        download.progress = download.done + download.error
                        callback?.onDownloadProgress(download)
                    }
                }
            }
            // Waiting on every future keeps success from firing until all tiles are handled; an
            // exception thrown inside a job surfaces here and sends the run to the error handler.
            futures.forEach { it.get() }
        }.success {
            releaseThreadPool()
            isDownloading = false
            callback?.onDownloadCompleted(download)
        }.error {
            releaseThreadPool()
            isDownloading = false
            callback?.onDownloadError(it)
        }.start()
    }

    /** Fetches one tile and writes it to savePath/z/x/y.png; false when the service gives no image. */
    private fun fetch(tile: Long, uuid: String, savePath: String): Boolean {
        // The tile index packs zoom, x and y, which feed both the request query and the z/x/y.png
        // path.
        val zoom = MapTileIndex.getZoom(tile)
        val x = MapTileIndex.getX(tile)
        val y = MapTileIndex.getY(tile)
        return try {
            val config = XGisApi.config
            // The signature is built from the client id, the secret and this timestamp, so each
            // request gets a fresh one.
            val timestamp = System.currentTimeMillis()
            val url = "${Cloud.baseUrl(config.baseUrl)}${TileDownloadConfig.HD_TILE_PATH}&userUuid=$uuid&z=$zoom&x=$x&y=$y" +
                    "&clientId=${config.clientId}&timestamp=$timestamp" +
                    "&signature=${TileSignature.getSignature(config.clientId, config.clientSecret, timestamp)}"
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val bytes = response.body?.bytes()
                // An error status or an empty body counts as a failed attempt, so the retry loop
                // tries again and nothing is written.
                if (!response.isSuccessful || bytes == null || bytes.isEmpty()) {
                    return false
                }
                val file = File("$savePath/$zoom/$x/$y.png")
                // Creates the z and x folders on first use; an existing file for the same tile is
                // overwritten.
                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
                true
            }
        } catch (e: Exception) {
            // Network and file errors are logged and treated as a failed attempt rather than
            // ending the run.
            xLog { e }
            false
        }
    }

    fun stop() {
        // The flag is cleared first so running jobs stop between attempts; shutdownNow then
        // interrupts workers that are sleeping or waiting.
        isDownloading = false
        task?.apply {
            if (isRunning()) {
                cancel()
            }
        }
        releaseThreadPool()
    }

    private fun releaseThreadPool() {
        try {
            // Does nothing when there is no pool yet or the pool is already shut down.
            if (threadPool?.isShutdown != true) {
                threadPool?.shutdownNow()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Set before start. tiles holds osmdroid tile indexes, and the uuid is sent as userUuid with
     * every request.
     */
    class Option {
        private var uuid = ""
        var minLevel = TileDownloadConfig.HD_MIN_LEVEL
        var maxLevel = TileDownloadConfig.HD_MAX_LEVEL
        var tiles: List<Long> = mutableListOf()
        var savePath: String = TileDownloadConfig.HD_ROOT

        fun setUuid(uuid: String) {
            this.uuid = uuid
        }

        fun getUuid(): String = uuid
    }
}
