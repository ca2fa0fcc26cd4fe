package com.ralranix.agri.operation.component.upgrade

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.uav.detail.module.fc.FcFirmwareUtils
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.cloud.Cloud
import java.util.concurrent.ConcurrentHashMap

/**
 * The firmware updates found for each device, keyed by device ("UAV_<sn>", "WG_<type>",
 * "XRTK_<sn>", "XSTATION_<sn>"), and the flight-controller firmware query.
 */
object FirmwareUpgradeManager {

    /**
     * When set, every module with a firmware entry counts as having an update.
     */
    @JvmField
    var ALWAYS_NEED_UPGRADE = false

    private val upgrades = ConcurrentHashMap<String, List<FirmwareUpgradeInfo>>()

    fun add(key: String, list: List<FirmwareUpgradeInfo>) {
        upgrades[key] = list
    }

    fun get(key: String): List<FirmwareUpgradeInfo>? {
        return upgrades[key]
    }

    /**
     * Asks the FC firmware service for the newest firmware of the flight controller [id] of
     * [aircraft]. The firmware comes inside the reply (as hex), and is kept in the info's firmware
     * field. Null when the reply holds no version or no newer one than [localVersion].
     */
    fun getFcFirmwareUpgrade(id: String, aircraft: String, localVersion: Long): FirmwareUpgradeInfo? {
        val option = HashMap<String, String>()
        option["id"] = id
        option["aircraft"] = aircraft
        option["type"] = "1"
        option["upgradeData"] = ((System.currentTimeMillis() / 1000000).toInt()).toString()
        val response = Cloud.FCFIRMWARE.getFCFirmware(option).execute()
        if (!response.isSuccessful) {
            throw RuntimeException("FC firmware request failed: HTTP ${response.code()}")
        }
        val content = response.body()?.string() ?: return null
        val parsed = FcFirmwareUtils.parseFirmwareResponse(content)
        val version = parsed.version ?: return null
        val serverVersion = Version.toLong(version)
        if (serverVersion <= localVersion && !ALWAYS_NEED_UPGRADE) {
            return null
        }
        return FirmwareUpgradeInfo().apply {
            key = 1
            name = OperationRes.getMtKeyName(1)
            this.localVersion = localVersion
            localVersionString = Version.toString(localVersion)
            this.serverVersion = serverVersion
            serverVersionString = Version.toString(serverVersion)
            description = parsed.description ?: ""
            firmware = parsed.firmware
        }
    }
}
