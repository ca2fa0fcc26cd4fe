/*
 * Streams one HTTP response into a temporary file beside the target and moves it into place only
 * after the whole body is read, so a failed or cancelled download never leaves a partial file
 * under the target name. Builder collects the URL and the target file, startDownload runs the
 * transfer on a new thread, and cancelDownload sets a flag checked between reads and cancels the
 * live call. Callbacks run on that download thread.
 */
package com.xa.xdk.update

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads one URL to one file on a background thread, reporting progress in percent. The file is
 * written under a temporary name and renamed when complete.
 */
class SimpleFileDownloader private constructor(val url: String, val outputFile: File) {

    private var call: Call? = null

    /**
     * Volatile because cancelDownload sets it on the caller's thread while the download thread
     * reads it.
     */
    @Volatile
    private var cancelled = false

    interface Callback {
        fun onDownloadProgress(percent: Double)

        fun onDownloadCompleted(downloadedFile: File)

        fun onDownloadError(e: Throwable)
    }

    fun startDownload(callback: Callback) {
        cancelled = false
        Thread {
            try {
                download(callback)
            } catch (e: Throwable) {
                // Errors after a cancel are not reported, including the IOException the cancel
                // itself causes, so the caller that cancelled hears nothing more.
                if (!cancelled) callback.onDownloadError(e)
            }
        }.start()
    }

    private fun download(callback: Callback) {
        val newCall = client.newCall(Request.Builder().url(url).build())
        call = newCall
        newCall.execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("empty body")
            // contentLength is -1 when the server sends no length; progress is then never
            // reported, only completion.
            val total = body.contentLength()
            outputFile.parentFile?.mkdirs()
            val tmp = File(outputFile.path + ".tmp")
            var done = 0L
            var lastPercent = -1
            body.byteStream().use { input ->
                tmp.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        if (cancelled) throw IOException("cancelled")
                        val len = input.read(buffer)
                        if (len < 0) break
                        output.write(buffer, 0, len)
                        done += len
                        if (total > 0) {
                            // Progress is sent only when the whole percent changes, at most 101
                            // times. For example, 5 MB of a 10 MB file gives 50 and passes 50.0.
                            val percent = (done * 100 / total).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                callback.onDownloadProgress(done * 100.0 / total)
                            }
                        }
                    }
                }
            }
            // Any old file at the target is removed first because renameTo may not replace an
            // existing file.
            if (outputFile.exists()) outputFile.delete()
            if (!tmp.renameTo(outputFile)) throw IOException("cannot write $outputFile")
            callback.onDownloadCompleted(outputFile)
        }
    }

    fun cancelDownload() {
        cancelled = true
        call?.cancel()
    }

    class Builder {
        private var url: String = ""
        private var file: File? = null

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun saveTo(file: File): Builder {
            this.file = file
            return this
        }

        fun build(): SimpleFileDownloader {
            // A missing target fails here at build time. An empty URL fails only inside the
            // download thread and is reported through onDownloadError.
            return SimpleFileDownloader(url, file ?: throw IllegalArgumentException("no output file"))
        }
    }

    companion object {
        /**
         * One client is shared by every downloader, so they all reuse its connection pool.
         */
        private val client = OkHttpClient()
    }
}
