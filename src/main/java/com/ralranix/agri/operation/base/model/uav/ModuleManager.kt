/*
 * Caches the latest module list reported by the aircraft and answers lookups by type against it.
 * update swaps in a new list and timestamps it, and isExpired reports whether that timestamp is
 * older than 30 seconds. The check methods throw RuntimeException with localized messages, testing
 * in order presence, online state, then firmware. find, require and checkFirmware return false or
 * null instead.
 */
package com.ralranix.agri.operation.base.model.uav

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.base.util.OperationRes

class ModuleManager {
    private var mUpdated = false
    @Volatile
    private var mModules = listOf<ModuleInfo>()
    private var mLastUpdateTime = 0L
    private val mExpiredPeriod = 30 * 1000L // 30s

    fun isExpired():Boolean {
        // Before any update the timestamp is 0, so this is true; afterwards it is true once more
        // than 30000 ms have passed.
        return System.currentTimeMillis() - mLastUpdateTime > mExpiredPeriod
    }

    @Synchronized
    fun update(modules: List<ModuleInfo>?) {
        // A null list is ignored and does not refresh the timestamp.
        if (modules == null) return
        mModules = modules
        mLastUpdateTime = System.currentTimeMillis()
    }

    fun contain(type: Int): Boolean {
        all.forEach {
            if (it.type == type) {
                return true
            }
        }
        return false
    }

    val all: List<ModuleInfo>
        get() = mModules

    /**
     * Returns the first module of that type, so a second module of the same type is only reachable
     * through getModule.
     */
    fun find(type: Int): ModuleInfo? {
        all.forEach {
            if (it.type == type) {
                return it
            }
        }
        return null
    }

    fun isOnline(moduleType: Int): Boolean {
        val module = find(moduleType)
        return module != null && module.isOnline()
    }

    fun checkFirmware(type: Int, requiredFirmware: Long): Boolean {
        val module = find(type)
        return module != null && module.firmwareVersion >= requiredFirmware
    }

    /**
     * Same test as checkFirmware: a missing module fails.
     */
    fun require(type: Int, requiredFirmware: Long): Boolean {
        val module = find(type)
        return module != null && module.firmwareVersion >= requiredFirmware
    }

    fun check(type: Int, requirementFirmware: Long) {
        val module = find(type)
        val moduleName = OperationRes.getModuleName(type)
        if (module == null) {
            throw RuntimeException(
                Res.getString(
                    R.string.main_uav_module_check_no_exist,
                    moduleName
                )
            )
        }
        if (!module.isOnline()) {
            throw RuntimeException(
                Res.getString(
                    R.string.main_uav_module_check_offline,
                    moduleName
                )
            )
        }
        if (module.firmwareVersion >= requirementFirmware) {
            return
        }
        throw RuntimeException(
            Res.getString(
                R.string.main_uav_module_check_low_firmware,
                moduleName,
                ModuleVersion(requirementFirmware).toString()
            )
        )
    }

    /**
     * Like the single-value check, but the firmware minimum depends on the module's hardware
     * version, with the map keyed from hardware to firmware.
     */
    fun check(type: Int, requirements: HashMap<Long, Long>) {
        val module = find(type)
        val moduleName = OperationRes.getModuleName(type)
        if (module == null) {
            throw RuntimeException(
                Res.getString(
                    R.string.main_uav_module_check_no_exist,
                    moduleName
                )
            )
        }
        if (!module.isOnline()) {
            throw RuntimeException(
                Res.getString(
                    R.string.main_uav_module_check_offline,
                    moduleName
                )
            )
        }
        val iterator: Iterator<Map.Entry<Long, Long>> = requirements.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val hardware = entry.key
            val firmware = entry.value
            // Map keys are unique, so at most one entry matches, and its firmware alone decides
            // between returning and throwing.
            if (module.hardwareVersion == hardware) {
                if (module.firmwareVersion >= firmware) {
                    return
                }
                throw RuntimeException(
                    Res.getString(
                        R.string.main_uav_module_check_low_firmware,
                        moduleName,
                        ModuleVersion(firmware).toString()
                    )
                )
            }
        }
        // Reached when no key equals the module's hardwareVersion, including when the map is
        // empty.
        throw RuntimeException(
            Res.getString(
                R.string.main_uav_module_check_invalid_hardware,
                moduleName,
                module.hardwareString
            )
        )
    }

    /**
     * Matches both type and index, unlike find.
     */
    fun getModule(type: Int, index: Int): ModuleInfo? {
        all.forEach {
            if (it.type == type && it.index == index) {
                return it
            }
        }
        return null
    }

}
