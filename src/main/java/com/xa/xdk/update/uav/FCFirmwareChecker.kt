/*
 * Asks the cloud service for the latest flight controller firmware, parses its line-based text
 * reply, and turns a newer version into an UpdateInfo. check blocks the calling thread until the
 * reply arrives. It returns null both when there is no update and when anything fails.
 * transferFcFirmware writes hex firmware text, such as the FIRMWARE field that
 * parseFirmwareResponse extracts, to a file as raw bytes.
 */
package com.xa.xdk.update.uav

import android.os.Environment
import android.util.Log
import com.xa.xdk.update.core.model.UpdateInfo
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.update.FirmwareUtil
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.util.ProtocolVersion
import com.ralranix.cloud.Cloud
import java.io.File
import java.io.FileOutputStream

class FCFirmwareChecker {
    class FcFirmwareResponse {
        var version: String? = null
        var firmware: String? = null
        var user_config: String? = null
        var description: String? = null

        override fun toString(): String {
            return "FcFirmwareResponse(version=$version, firmware=$firmware, user_config=$user_config, description=$description)"
        }

    }

    /**
     * When true, check returns an UpdateInfo even if the remote version is not newer than the
     * local one.
     */
    var force = false

    /**
     * Every exception is caught and ends in the null return, including the one thrown when the
     * remote version is not newer. A missing body or a missing VERSION line also gives null.
     */
    fun check(id: String, type: String, localFirmwareVersion: Long): UpdateInfo? {
        try {
            val option = HashMap<String, String>()
            option["id"] = id
            option["aircraft"] = type
            option["type"] = "1"
            // Milliseconds divided by 1000000, so this value changes about once every 1000
            // seconds.
            option["upgradeData"] = ((System.currentTimeMillis() / 1000000).toInt()).toString()

            Log.d("DEBUG", "获取飞控固件版本option: ${option.toString()}")

            val retrofitresponse = Cloud.FCFIRMWARE.getFCFirmware(option).execute()
            val string = retrofitresponse.body()?.string()

            string?.let {
                val firmware = HexString.toBytes(parseFirmwareResponse(it).firmware ?: "")
                // The sum is written to the log and does not affect the result.
                val checksum = checksum(0, firmware)
                Log.d("DEBUG", "飞控固件校验和: ${HexString.valueOf(checksum.toInt())}")
                val parseFirmwareResponse = parseFirmwareResponse(it)

                parseFirmwareResponse.version?.let {
                    val remoteFirmwareVersion = ProtocolVersion.toLong(it.replace("v", "", true))

                    // a forced check skips the version comparison
                    if (force) {

                    } else {
                        if (remoteFirmwareVersion <= localFirmwareVersion) {
                            throw RuntimeException("No update available")
                        }
                    }


                    val info = UpdateInfo()
                    info.setKey(FirmwareUtil.MT_KEY_UAV_FC)
                    info.setName("飞行控制器")
                    info.setDescription(parseFirmwareResponse.description ?: "")
                    info.setNewVersionCode(remoteFirmwareVersion)
                    info.setNewVersionString(it.replace("v", "", true))
                    info.setLocalVersionCode(localFirmwareVersion)
                    info.setLocalVersionString(Version.toString(localFirmwareVersion))

                    // Points at the same xag/cache folder that UpdateUtils.getDownloadPath builds
                    // on.
                    info.setOutputFilePath("${Environment.getExternalStorageDirectory().absolutePath}/xag/cache/m1.xfw")

                    return info


                }

            }


        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Adds each byte as an unsigned value, masking with 0xff so negative bytes count as 128 to
     * 255. For example, bytes 0xFF and 0x01 give 256 from a start of 0.
     */
    private fun checksum(number: Long, buffer: ByteArray): Long {

        var number = number
        for (b in buffer) {
            number += (b.toInt() and 0xff).toLong()
        }
        return number

    }


    /**
     * Reads KEY:value lines. \r is removed so CRLF text parses the same way. Unknown lines are
     * ignored, and a repeated key overwrites the earlier value.
     */
    fun parseFirmwareResponse(content: String): FcFirmwareResponse {

        val splits = content.split("\n")
        val parseResult = FcFirmwareResponse()
        if (splits.isNotEmpty()) {
            Log.d("queryFirmware", "splits:${splits.size}")
            splits.forEach { line ->

                var out = line.replace(Regex("\n"), "")
                out = out.replace(Regex("\r"), "")

                when {
                    out.startsWith("VERSION:") -> {
                        // Keeps only digits and dots, so "VERSION: v1.2.3" becomes 1.2.3.
                        parseResult.version = out.replace(Regex("[^\\d.]+"), "")
                    }
                    out.startsWith("FIRMWARE:") -> {
                        parseResult.firmware = out.replace(Regex("FIRMWARE:"), "")
                    }
                    out.startsWith("USER_CONFIG:") -> {
                        parseResult.user_config = out.replace(Regex("USER_CONFIG:"), "")
                    }
                    out.startsWith("DESCRIPTION:") -> {
                        val description = out.replace(Regex("DESCRIPTION:"), "")
                        // Each *** in the description becomes a CRLF line break, so a***b becomes
                        // two lines, a and b.
                        parseResult.description = description.replace(Regex("\\*\\*\\*"), "\r\n")
                    }
                }

                Log.d("queryFirmware", "${out}")
            }
        } else {
            Log.d("queryFirmware", "splits no use")
        }

        return parseResult
    }


    /**
     * Creates any missing parent folders and the file, then overwrites the file with the
     * hex-decoded bytes. fd.sync forces the data to storage before the file is returned.
     */
    fun transferFcFirmware(firmware: String, filePath: String): File {

        val targetFile = File(filePath)
        if (targetFile.parent != null) {
            val parentFile = File(targetFile.parent)
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
        }

        if (!targetFile.exists()) {
            targetFile.createNewFile()
        }

        FileOutputStream(targetFile).use { outputStream ->

            val chunk = com.ralranix.agri.common.utils.HexString.toBytes(firmware)


            outputStream.write(chunk)
            outputStream.fd.sync()
            outputStream.flush()
            outputStream.close()
        }


        return targetFile
    }


}
