/*
 * Counts and reports download progress like its parent, adding debug logging on every read and at
 * end of stream. It overrides source() with its own lazily built counting source, and returns the
 * same instance on later calls. The wrapped body and callback come from the parent's constructor
 * properties.
 */
package com.ralranix.agri.prescription.service

import android.util.Log

import java.io.File
import java.io.IOException

import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

class FileResponseBody(downLoadProgressCall: DownLoadProgressCall?, body: ResponseBody, val downloadFile: File) : DownLoadResponseBody(downLoadProgressCall, body) {
    /**
     * Separate from the parent's private field of the same name, so the parent's own counting
     * source is never built through this class.
     */
    private var downLoadSource: BufferedSource? = null

    override fun source(): BufferedSource {
        Log.i("devlog", "source")
        if (downLoadSource == null) {
            // Counts the bytes read and reports progress; a read of -1 marks the end of the stream.
            downLoadSource = object : ForwardingSource(body.source()) {
                private var totalContentSize = 0L
                @Throws(IOException::class)
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    if (read != -1L) {
                        Log.i("devlog", "download !=-1")
                        Log.i("devlog", "download cureent")
                        totalContentSize += read
                        // contentLength() is inherited and forwards the wrapped body's length,
                        // which may be -1.
                        downLoadProgressCall?.dowanloadProgress(totalContentSize, contentLength())
                    } else {
                        Log.i("devlog", "download ==-1")
                        downLoadProgressCall?.done()
                    }
                    return read
                }
            }.buffer()
        }
        return downLoadSource ?: body.source()
    }
}
