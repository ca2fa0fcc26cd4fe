/*
 * Fetches firmware descriptions from a cloud service, caches them, and turns the cached entry for
 * a module key into a FirmwareUpgradeInfo when the server version is newer or the caller forces
 * it. update makes a blocking request and replaces the cache, so it must run before check and off
 * the main thread. checkNetworkValidate lets callers test for a validated connection before
 * fetching. check reads only the cache. If the lookup fails or the key is missing, check returns
 * null, or a placeholder record with server version 0 when force is set.
 */
package com.ralranix.agri.operation.component.upgrade.v2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.firmware.model.FirmwareQuery
import com.ralranix.cloud.firmware.model.FirmwareResultBean

import java.util.Locale

class FirmwareCenterChecker {

    companion object {

        var DEBUG = false
    }

    /**
     * update replaces this list on every call, and check searches it by mtkey, so an empty list
     * makes every check that is not forced return null.
     */
    private val serverFirmwareList = mutableListOf<FirmwareResultBean.DataBean>()

    /**
     * Returns true only when the active network reports the validated capability; below API 23 it
     * returns false without querying anything.
     */
    fun checkNetworkValidate(): Boolean {
        val systemService = Res.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        val connectivityManager : ConnectivityManager  = systemService as ConnectivityManager
        val capabilities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager . getNetworkCapabilities( connectivityManager.getActiveNetwork());
        } else {
            return false
        }
        // No active network yields no capabilities
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
    }

    /**
     * execute blocks the calling thread, and the cache is cleared only after it returns, so a
     * request that throws leaves the previous list in place; a null body or empty data leaves the
     * cache empty.
     */
    fun update(queries: List<FirmwareQuery>) {
        // Languages supported by the firmware center, English otherwise
        val language = when (Locale.getDefault().language) {
            "zh" -> "zh_CN"
            "ko" -> "ko"
            "en" -> "en"
            "ja" -> "ja"
            else -> "en"
        }
        val response = Cloud.FIRMWARE_CENTER.queryFirmware(AccountManager.instance.user.guid, AccountManager.instance.user.accessToken, language, queries).execute()
        val list = response.body()?.data
        serverFirmwareList.clear()
        if (!list.isNullOrEmpty()) {
            serverFirmwareList.addAll(list)
        }
    }

    fun check(key: Int, firmwareVersion: Long, hardwareVersion: String, force: Boolean = false): FirmwareUpgradeInfo? {
        var upgradeInfo: FirmwareUpgradeInfo? = null
        try {
            // find takes the first entry whose mtkey matches, so any later duplicate for the same
            // key is ignored.
            val serverData = serverFirmwareList.find { it.mtkey == key }
            if (serverData == null) {
                // The catch below swallows this and any other exception in the block, leaving
                // upgradeInfo null for the fallback step.
                throw RuntimeException("no found firmware update information")
            } else {
                val firmwareInfo = serverData.firmwareInfo
                val serverFirmwareVersion = Version.toLong(firmwareInfo.versionCode)
                // For example, a server version that converts to 5 against a local 4 builds the
                // record, while 5 against 5 yields nothing unless force is set.
                if (force || serverFirmwareVersion > firmwareVersion) {
                    val info = FirmwareUpgradeInfo()
                    info.key = serverData.mtkey
                    info.name = OperationRes.getMtKeyName(serverData.mtkey)
                    info.localVersion = firmwareVersion
                    info.localVersionString = Version.toString(firmwareVersion)
                    info.serverVersion = serverFirmwareVersion
                    info.serverVersionString = Version.toString(serverFirmwareVersion)
                    info.downloadFileUrl = firmwareInfo.fileLink
                    info.downloadFileHash = firmwareInfo.fileMd5
                    // The save name comes from the key, so key 3 gives "m3.fw", and FileUtils
                    // resolves it to a full path.
                    info.downloadSaveFile = "m${info.key}.fw"
                    info.downloadSavePath = FileUtils.getFilePath(info.downloadSaveFile)
                    info.description = firmwareInfo.firmwareReleaseNote
                    upgradeInfo = info
                }
            }
        } catch (e: Exception) {
        }
        // Reached only when force is set and the lookup produced nothing, giving a record with
        // server version 0 and an empty URL and hash.
        if (upgradeInfo == null && force) {
            upgradeInfo = FirmwareUpgradeInfo()
            upgradeInfo.key = key
            upgradeInfo.name = OperationRes.getMtKeyName(key)
            upgradeInfo.localVersion = firmwareVersion
            upgradeInfo.localVersionString = Version.toString(firmwareVersion)
            upgradeInfo.serverVersion = 0L
            upgradeInfo.serverVersionString = "0.0.0.0"
            upgradeInfo.downloadFileUrl = ""
            upgradeInfo.downloadFileHash = ""
            upgradeInfo.downloadSaveFile = "m${upgradeInfo.key}.fw"
            upgradeInfo.downloadSavePath = FileUtils.getFilePath(upgradeInfo.downloadSaveFile)
            upgradeInfo.description = Res.getString(R.string.operation_0228_367)
        }
        return upgradeInfo
    }
}
