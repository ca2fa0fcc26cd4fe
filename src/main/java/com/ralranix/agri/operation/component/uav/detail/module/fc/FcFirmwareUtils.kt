/*
 * Turns a plain-text firmware query reply into an FcFirmwareResponse, and writes a firmware string
 * to a file as bytes. parseFirmwareResponse reads the reply line by line and keys each field on a
 * fixed prefix. transferFcFirmware stores the bytes from HexString.toBytes at a given path,
 * creating parent folders and the file when needed.
 */
package com.ralranix.agri.operation.component.uav.detail.module.fc

import android.util.Log
import com.ralranix.agri.common.utils.HexString
import com.xa.xdk.update.uav.FCFirmwareChecker.FcFirmwareResponse
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FcFirmwareUtils {
    fun parseFirmwareResponse(content: String): FcFirmwareResponse {
        val splits = content.split("\n")
        val response = FcFirmwareResponse()

        if (splits.isNotEmpty()) {
            Log.d("queryFirmware", "splits:" + splits.size)
            for (node in splits) {
                // Only \r can remain after splitting on \n, so stripping it handles CRLF replies.
                // Lines matching no prefix are skipped, and a repeated key keeps its last value.
                var contentNoN = node.replace("\n".toRegex(), "")
                contentNoN = contentNoN.replace("\r".toRegex(), "")

                if (contentNoN.startsWith("VERSION:")) {
                    // Every character other than digits and dots is dropped, so "VERSION: V2.1.0"
                    // gives "2.1.0".
                    response.version =
                        contentNoN.replace("[^\\d.]+".toRegex(), "")
                } else if (contentNoN.startsWith("FIRMWARE:")) {
                    // The prefix is removed as a regex everywhere in the line, not only at its
                    // start.
                    response.firmware =
                        contentNoN.replace("FIRMWARE:".toRegex(), "")
                } else if (contentNoN.startsWith("USER_CONFIG:")) {
                    response.user_config =
                        contentNoN.replace("USER_CONFIG:".toRegex(), "")
                } else if (contentNoN.startsWith("DESCRIPTION:")) {
                    val description =
                        contentNoN.replace("DESCRIPTION:".toRegex(), "")
                    // Each "***" in the description becomes a CRLF line break.
                    response.description =
                        description.replace("\\*\\*\\*".toRegex(), "\r\n")
                }
                Log.d("queryFirmware", contentNoN)
            }
        } else {
            Log.d("queryFirmware", "splits no use")
        }
        return response
    }

    @Throws(IOException::class)
    fun transferFcFirmware(firmware: String, filePath: String): File {
        val file = File(filePath)
        if (file.getParent() != null) {
            val parentFile = File(file.getParent())
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
        }
        if (!file.exists()) {
            file.createNewFile()
        }
        FileOutputStream(file).use { outputStream ->
        outputStream.write(HexString.toBytes(firmware))
        // Syncing the descriptor forces the bytes to storage before the file is returned.
        outputStream.getFD().sync()
        outputStream.flush()
        outputStream.close()
        }
        return file
    }
}
