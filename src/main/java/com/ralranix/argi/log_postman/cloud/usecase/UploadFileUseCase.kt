/*
 * Wraps the zip in a request body that streams the file in 8192-byte chunks and reports a percent
 * after each chunk. It adds the token and key to a multipart form with that body and posts the
 * form with the shared client on the calling thread. The response is checked and closed before the
 * final 101 is reported.
 */
package com.ralranix.argi.log_postman.cloud.usecase

import com.ralranix.argi.log_postman.common.Injection
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File
import java.io.IOException

/**
 * Step 3: uploads the zip to the repository's upload host as a form (token, key, file). Progress
 * goes to [onProgress] as 0..100 while sending, then 101 once the host accepted the file. Runs on
 * the calling thread; a failed upload throws.
 */
object UploadFileUseCase {
    fun go(file: File, key: String, token: String, onProgress: (Int) -> Unit) {
        val fileBody = ProgressBody(file, "application/zip".toMediaTypeOrNull(), onProgress)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", token)
            .addFormDataPart("key", key)
            .addFormDataPart("file", file.name, fileBody)
            .build()
        val request = Request.Builder().url(Injection.UPLOAD_URL).post(body).build()
        // use closes the response on every path, including the throw for an unsuccessful code, so
        // the connection is always released.
        Injection.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("upload failed: HTTP ${response.code}")
            }
        }
        onProgress(101)
    }

    private class ProgressBody(val file: File, val type: MediaType?, val onProgress: (Int) -> Unit) : RequestBody() {
        override fun contentType(): MediaType? = type

        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var sent = 0L
            var last = -1
            file.source().use { source ->
                while (true) {
                    val read = source.read(sink.buffer, 8192)
                    if (read < 0) break
                    // Flushing after each read pushes the chunk to the network before it is
                    // counted, so the percent tracks bytes written out rather than bytes only
                    // buffered.
                    sink.flush()
                    sent += read
                    // Example: total 20000, after the first 8192-byte read, gives 819200 / 20000 =
                    // 40.
                    val percent = if (total > 0) (sent * 100 / total).toInt() else 100
                    // last starts at -1, so the first percent is always reported; a percent equal
                    // to the previous one is dropped.
                    if (percent != last) {
                        last = percent
                        onProgress(percent)
                    }
                }
            }
        }
    }
}
