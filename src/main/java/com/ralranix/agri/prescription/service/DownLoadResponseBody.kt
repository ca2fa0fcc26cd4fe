/*
 * Wraps an OkHttp response body so that reading it reports cumulative progress to an optional
 * callback. Length and type come straight from the wrapped body. source() builds a single counting
 * source on its first call and returns that same instance afterwards, so the running total
 * continues across callers.
 */
package com.ralranix.agri.prescription.service

import java.io.IOException

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

open class DownLoadResponseBody(val downLoadProgressCall: DownLoadProgressCall?, val body: ResponseBody) : ResponseBody() {
    /**
     * Null until the first source() call, then reused.
     */
    private var downLoadSource: BufferedSource? = null

    override fun contentLength(): Long = body.contentLength()

    override fun contentType(): MediaType? = body.contentType()

    override fun source(): BufferedSource {
        if (downLoadSource == null) {
            // Counts the bytes read and reports progress; a read of -1 marks the end of the stream.
            downLoadSource = object : ForwardingSource(body.source()) {
                private var totalContentSize = 0L
                @Throws(IOException::class)
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    if (read != -1L) {
                        totalContentSize += read
                        // contentLength() can be -1 when the wrapped body's size is unknown, so
                        // the second argument is not always a usable total.
                        downLoadProgressCall?.dowanloadProgress(totalContentSize, contentLength())
                    } else {
                        downLoadProgressCall?.done()
                    }
                    return read
                }
            }.buffer()
        }
        return downLoadSource ?: body.source()
    }
}
