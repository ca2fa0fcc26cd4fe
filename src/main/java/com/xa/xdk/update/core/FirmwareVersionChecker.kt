/*
 * Looks up one module's newest firmware in the firmware center for the signed-in user and turns a
 * newer entry into an UpdateInfo ready for download. check blocks on the network call, so it must
 * run off the main thread. The Long overload only formats the hardware version as a string first.
 */
package com.xa.xdk.update.core

import com.xa.xdk.update.core.model.UpdateInfo
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.device.Version
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.firmware.model.FirmwareQuery
import java.io.IOException
import java.util.Locale

/**
 * Asks the firmware center for the newest firmware of one module key and hardware version.
 */
class FirmwareVersionChecker {

    /**
     * When set, the server's firmware is returned even if it is the same as or older than the
     * local one, for example to reflash.
     */
    var force = false

    /**
     * Returns the update when the server's firmware is newer than [firmwareVersion] (or always
     * when [force] is set), else null. Network errors are thrown.
     */
    fun check(mtKey: Int, firmwareVersion: Long, hardwareVersion: String): UpdateInfo? {
        // Only Chinese, Korean and Japanese have their own language codes; every other locale asks
        // for English.
        val language = when (Locale.getDefault().language) {
            "zh" -> "zh_CN"
            "ko" -> "ko"
            "ja" -> "ja"
            else -> "en"
        }
        val user = AccountManager.getInstance().user
        val response = Cloud.FIRMWARE_CENTER.queryFirmware(
            user.guid, user.accessToken, language, listOf(FirmwareQuery(mtKey, hardwareVersion))
        ).execute()
        if (!response.isSuccessful) {
            throw IOException("HTTP ${response.code()} ${response.message()}")
        }
        // The reply may cover several keys. Only the entry for this mtKey is used, and no entry
        // means no update.
        val data = response.body()?.data?.find { it.mtkey == mtKey } ?: return null
        val firmwareInfo = data.firmwareInfo
        val serverVersion = Version.toLong(firmwareInfo.versionCode)
        // Versions are compared as numbers from Version.toLong, so equal local and server versions
        // return null unless force is set.
        if (!force && serverVersion <= firmwareVersion) {
            return null
        }
        val info = UpdateInfo()
        info.key = mtKey
        info.localVersionCode = firmwareVersion
        info.localVersionString = Version.toString(firmwareVersion)
        info.newVersionCode = serverVersion
        info.newVersionString = Version.toString(serverVersion)
        // Missing server fields become empty strings, so callers never read null from these
        // UpdateInfo fields.
        info.description = firmwareInfo.firmwareReleaseNote ?: ""
        info.downloadUrl = firmwareInfo.fileLink ?: ""
        info.fileHash = firmwareInfo.fileMd5 ?: ""
        // The file name m<key>.fw is fixed per key, so a later download for the same module reuses
        // the same path.
        info.outputFilePath = UpdateUtils.getDownloadPath("m$mtKey.fw")
        return info
    }

    fun check(mtKey: Int, firmwareVersion: Long, hardwareVersion: Long): UpdateInfo? {
        return check(mtKey, firmwareVersion, Version.toString(hardwareVersion))
    }
}
