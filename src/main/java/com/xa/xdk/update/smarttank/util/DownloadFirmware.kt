/*
 * Downloads a firmware file over HTTP into the xag/firmware folder on external storage, streaming
 * it in 4096-byte chunks and reporting progress as it goes. The callback overload does the work on
 * the calling thread and throws on any failure. The other overload wraps it in a ProgressTask that
 * forwards each report through publishProgress. One Progress object is created per download,
 * changed, and passed again on every report, so listeners always see the same instance.
 */
package com.xa.xdk.update.smarttank.util

import android.os.Environment
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import java.io.File
import java.io.InputStream

class DownloadFirmware {
    companion object {


        private val filePath: String = "${Environment.getExternalStorageDirectory().path}/xag/firmware/"

        fun download(saveFileName: String, url: String): ProgressTask<Progress, Boolean> {

            return Task.progressTask<Progress, Boolean> { task ->
                download(saveFileName, url) { progress -> task.publishProgress(progress) }
            }
        }

        /**
         * Returns true on success, and every failure leaves as an exception, whether from making
         * the folder, the HTTP call or a short stream. Reports come in this order: NOTSTART with
         * finishSize -1 before the request, DOING once the body arrives, then one report per
         * chunk.
         */
        fun download(saveFileName: String, url: String, progressCall: ((progress: Progress) -> Unit)?): Boolean {


                val progress = Progress()
                progress.finishSize = -1
                progress.status = Progress.Status.NOTSTART

                var inputStream: InputStream? = null
                var outputFile: File

                try {
                    outputFile = File("$filePath/$saveFileName")

                    val parentFile = outputFile.parentFile
                    if (!parentFile.exists()) {
                        if (!parentFile.mkdirs()) {
                            throw RuntimeException("create derisory was error")
                        }
                    }

                    progressCall?.invoke(progress)



                    val call = NetClient.NetClientSingleManager.netClientManager.netClient.createApiObject(BluetoothFirmwareApi::class.java).downloadFirmwareFile(url)
                    val response = call.execute()

                    val responseBody = response.body()
                    if (responseBody == null) {
                        throw RuntimeException("download file error")

                    }

                    // contentLength is -1 when the server gives no length. The loop then reads to
                    // the end of the stream instead of stopping at a byte count.
                    val total = responseBody.contentLength()
                    progress.status = Progress.Status.DOING

                    progressCall?.invoke(progress)

                    progress.totalSize = total
                    progress.finishSize = 0

                    inputStream = responseBody.byteStream()
                    val chunk = ByteArray(4096)
                    var finishSize = 0L
                    var size = inputStream.available()

                    // Empties or creates the file first, because every chunk after this is
                    // appended.
                    outputFile.writeBytes(ByteArray(0))
                    while (size > -1 && (total < 0 || finishSize < total)) {
                        val len = inputStream.read(chunk)
                        // With a known length, a stream that ends before total bytes have arrived
                        // is treated as a failed download.
                        if (len == -1) {
                            if (total >= 0) {
                                throw RuntimeException("download file error")
                            }
                            break
                        }

                        // read may fill fewer than 4096 bytes, so only the first len bytes are
                        // written.
                        val slideChunk = chunk.copyOf(len)

                        outputFile.appendBytes(slideChunk)

                        finishSize += len
                        progress.finishSize = finishSize
                        progressCall?.invoke(progress)

                        size = inputStream.available()
                    }

                }finally {
                    inputStream?.close()
                }

            return true
        }
    }


}
