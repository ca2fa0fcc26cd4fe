package com.ralranix.agri.operation.component.upgrade.v2

import com.ralranix.cloud.Cloud
import okhttp3.ResponseBody
import java.io.File

/**
 * Where downloaded firmware files are kept, and the writing of a download to its file.
 */
object FileUtils {

    fun getFilePath(fileName: String): String {
        return File(Cloud.downloadDir(), fileName).absolutePath
    }

    /**
     * Writes the body to the item's downloadSavePath, counting the bytes into its
     * downloadProgress. False when there is no body or nothing could be written.
     */
    fun writeFileToSDCard(body: ResponseBody?, info: FirmwareUpgradeInfo): Boolean {
        if (body == null) {
            return false
        }
        val file = File(info.downloadSavePath)
        file.parentFile?.mkdirs()
        val progress = info.downloadProgress
        progress.max = body.contentLength()
        progress.progress = 0
        val start = System.currentTimeMillis()
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) {
                        break
                    }
                    output.write(buffer, 0, read)
                    progress.progress += read
                    if (progress.max > 0) {
                        progress.percent = (progress.progress * 100 / progress.max).toInt()
                    }
                }
                output.flush()
            }
        }
        progress.timeUsed = System.currentTimeMillis() - start
        return progress.progress > 0
    }
}
