/*
 * Streams a network response body into a file under a fixed temp directory on external storage and
 * returns that file. A single lazily created instance is shared through the companion. The request
 * supplies the body, FileResponseBody wraps it to report progress, and a buffered file sink drains
 * the whole source.
 */
package com.ralranix.agri.prescription.service

import android.os.Environment
import android.util.Log

import java.io.File
import java.io.IOException

import okio.BufferedSink
import okio.Sink
import okio.buffer
import okio.sink

class DownloadFileManager {
    companion object {
        val instances: DownloadFileManager by lazy {
            DownloadFileManager()
        }
    }

    fun downLoadFile(fileName: String, downloadRequset: DownloadRequset, call: DownLoadProgressCall?): File {
        val parentFile = File("${Environment.getExternalStorageDirectory()}/xag/prescription/temp")
        Log.i("DownloadFileManager", fileName)
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                throw IOException("create file parent path was error")
            }
        }
        val file = File("${parentFile.absolutePath}/$fileName")
        // If fileName contains path separators, the file's parent differs from the temp directory,
        // so it is checked and created again.
        if (!file.parentFile.exists()) {
            if (!file.parentFile.mkdirs()) {
                throw IOException("create file parent path was error")
            }
        }
        val bufferedSource = FileResponseBody(call, downloadRequset.getNetResponsBody(), file)
        val responseSource = bufferedSource.source()
        var output: Sink? = null
        var bufferedSink: BufferedSink? = null
        try {
            output = file.sink()
            bufferedSink = output.buffer()
            // writeAll reads until end of stream, which is when the callback's done() fires.
            bufferedSink.writeAll(responseSource)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any write failure becomes a RuntimeException, and the partly written file is not
            // deleted.
            throw RuntimeException("download picture to write error")
        } finally {
            // Each close runs in its own try with its exception discarded, so one failed close
            // does not skip the rest.
            if (bufferedSink != null) {
                try {
                    bufferedSink.close()
                } catch (e: Exception) {
                }

            }

            if (output != null) {
                try {
                    output.close()
                } catch (e: Exception) {
                }

            }

            try {
                responseSource.close()
            } catch (e: Exception) {
            }
        }
        return file
    }
}
