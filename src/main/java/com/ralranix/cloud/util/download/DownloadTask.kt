/*
 * Downloads a URL through Cloud.client on a new thread that start() launches. Call
 * setDownloadFileName and setListener before start(), because the thread reads the listener once
 * when it begins.
 */
package com.ralranix.cloud.util.download

import com.ralranix.cloud.Cloud
import java.io.File
import okhttp3.Request

/**
 * Downloads one URL into the app's cache folder on its own thread, reporting to the listener.
 */
class DownloadTask(private val url: String) {

    /**
     * Defaults to the text after the last slash, so ".../fw.bin?x=1" gives "fw.bin?x=1", query
     * string included.
     */
    private var fileName: String = url.substringAfterLast('/')
    private var listener: IDownloadListener? = null

    fun setDownloadFileName(name: String) {
        fileName = name
    }

    fun setListener(listener: IDownloadListener) {
        this.listener = listener
    }

    fun start() {
        Thread {
            val l = listener
            try {
                l?.onDownloadStart(url)
                val started = System.currentTimeMillis()
                val response = Cloud.client.newCall(Request.Builder().url(url).build()).execute()
                if (!response.isSuccessful) {
                    response.close()
                    // A non-2xx reply becomes an Error, so it reaches onDownloadError without
                    // being wrapped.
                    throw Error("HTTP ${response.code}")
                }
                val body = response.body ?: throw Error("no body")
                val size = body.contentLength()
                val file = File(Cloud.downloadDir(), fileName)
                var done = 0L
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Elapsed time is floored at 1 ms so the division never divides by
                            // zero, and the speed comes out in bytes per second.
                            val seconds = (System.currentTimeMillis() - started).coerceAtLeast(1) / 1000.0
                            // With an unknown length (contentLength -1) progress stays at 0;
                            // otherwise 4096 of 8192 bytes gives 50.
                            val progress = if (size > 0) (done * 100 / size).toInt() else 0
                            l?.onDownloadProgress(url, progress, size, done / seconds)
                        }
                    }
                }
                l?.onDownloadSuccess(url, file, size, done)
            } catch (e: Error) {
                l?.onDownloadError(url, e)
            } catch (e: Exception) {
                // Other exceptions, such as an IOException, are wrapped in an Error to fit the
                // listener's signature.
                l?.onDownloadError(url, Error(e))
            }
        }.start()
    }
}
