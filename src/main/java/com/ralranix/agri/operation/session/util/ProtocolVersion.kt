package com.ralranix.agri.operation.session.util

import com.xa.kit.util.ModuleVersion

/**
 * Versions of the devices' protocols and firmware, packed as ModuleVersion packs them
 * (major << 24, minor << 16, build).
 */
object ProtocolVersion {
    @JvmStatic
    fun toLong(version: String): Long = ModuleVersion.toLong(version)

    @JvmStatic
    fun toString(version: Long): String = ModuleVersion.toString(version)

    @JvmStatic
    fun from(version: String): ModuleVersion = ModuleVersion.from(version)
}
