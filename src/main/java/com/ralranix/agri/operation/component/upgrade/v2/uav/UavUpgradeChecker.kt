/*
 * Builds the list of firmware updates for one UAV over the local session. checkUpdate reads the
 * module list from the flight controller page by page and turns each module into a FirmwareQuery.
 * It sends all queries to FirmwareCenterChecker in one update call, then asks that checker, module
 * by module, whether a newer build exists, and sets download file names and post-actions on each
 * hit. Type-5 modules branch on hardware version 5.0.0 into two families with their own XLink and
 * radar checks, while type-1 modules are looked up through FirmwareUpgradeManager. Failures
 * surface as AppException with codes 4001 to 4004.
 */
package com.ralranix.agri.operation.component.upgrade.v2.uav

import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.FirmwareUpgradeManager
import com.ralranix.agri.operation.component.upgrade.v2.FileUtils
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareCenterChecker
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ModulesResult
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2RadarModuleInfo
import com.ralranix.agri.operation.session.update.FirmwareUtil
import com.ralranix.agri.operation.session.util.ProtocolVersion
import com.ralranix.cloud.firmware.model.FirmwareQuery
import kotlin.math.min

class UavUpgradeChecker(val uav: Uav) : IUpgradeChecker {

    companion object {
        /**
         * Codes carried by the AppException from checkUpdate: 4001 means no local session, 4002
         * that reading modules failed, 4003 that an XLink check failed, and 4004 that the server
         * request or flight-controller lookup failed.
         */
        val ERR_4001 = 4001
        val ERR_4002 = 4002
        val ERR_4003 = 4003
        val ERR_4004 = 4004
    }

    private val firmwareChecker = FirmwareCenterChecker()
    /**
     * Passed to every firmwareChecker.check call; both init branches leave it false.
     */
    private var forceUpdate = false

    init {
        if (AppConfig.DEBUG.RELEASE_MODE) {
            forceUpdate = false
        } else {
            forceUpdate = false
        }
    }

    override fun checkUpdate(): List<FirmwareUpgradeInfo> {
        /*** 1. 获取连接 ***/
        val session = SessionManager.getLocalSession()
        // Without a local session nothing can be queried, so checking stops before any command is
        // sent.
        if (session == null) {
            throw AppException(ERR_4001, Res.getString(R.string.operation_0228_267))
        }

        /*** 2. 获取模块信息 ***/
        val modules = ArrayList<ModuleInfo>()
        val queries = ArrayList<FirmwareQuery>()
        val result = ArrayList<FirmwareUpgradeInfo>()
        // Any exception while reading modules or building queries, including the instability error
        // from getModules, is rethrown as code 4002.
        try {
            modules.addAll(getModules(session, uav))
            modules.forEach {
                // Modules at hardware 5.0.0 or later query key 260, then key 259 when the XLink
                // config answers, then the radar key. Older ones query key 5 and then key 257. The
                // XLink module's hardwareVersion is set to 2.0.0 or 1.0.0 before its
                // hardwareString is read.
                if (it.type == 5) {
                    if (it.hardwareVersion >= Version.toLong("5.0.0")) {
                        queries.add(FirmwareQuery(260, it.hardwareString))
                        getHDLSXLinkModule(uav)?.apply {
                            hardwareVersion = ProtocolVersion.toLong("2.0.0")
                            queries.add(FirmwareQuery(259, hardwareString))
                        }
                        createHDLS2RadarQuery(queries)
                    } else {
                        queries.add(FirmwareQuery(5, it.hardwareString))
                        getHDLSXLinkModule(uav)?.apply {
                            hardwareVersion = ProtocolVersion.toLong("1.0.0")
                            queries.add(FirmwareQuery(257, hardwareString))
                        }
                    }
                } else {
                    // All other module types map to a query key through FirmwareUtil.
                    val model = FirmwareUtil.convertUavModuleTypeToMTKey(it.type)
                    queries.add(FirmwareQuery(model, it.hardwareString))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw AppException(ERR_4002, Res.getString(R.string.firmware_upgrade_get_device_info_fail), ex)
        }

        /*** 3. 请求固件版本更新 ***/
        try {
            // All queries go to the server in a single update call, before any version comparison
            // below.
            firmwareChecker.update(queries)
        } catch (ex: Exception) {
            throw AppException(ERR_4004, Res.getString(R.string.firmware_upgrade_request_server_fail), ex)
        }

        /*** 4. 比较版本更新 ***/
        modules.forEach {
            // Type-1 modules skip firmwareChecker. A 24-character id is split into three
            // 8-character groups joined by dashes, e.g. "0123456789abcdef01234567" becomes
            // "01234567-89abcdef-01234567". A null id or an id of any other length adds no entry.
            if (it.type == 1) {
                try {
                    val fcId = it.id ?: ""
                    if (fcId.length == 24) {
                        val part1 = fcId.substring(0, 8)
                        val part2 = fcId.substring(8, 16)
                        val part3 = fcId.substring(16)
                        val targetId = "${part1}-${part2}-${part3}"
                        FirmwareUpgradeManager.getFcFirmwareUpgrade(targetId, "DORRAVIA P-2019-2020", it.firmwareVersion)?.also {
                            it.serverVersionString = Version.toString(it.serverVersion)
                            // Flight-controller firmware is saved as m1.xfw, unlike the m<type>.fw
                            // name that checkMod uses.
                            it.downloadSaveFile = "m1.xfw"
                            it.downloadSavePath = FileUtils.getFilePath(it.downloadSaveFile)
                            result.add(it)
                        }
                    }
                } catch (ex: Exception) {
                    throw AppException(ERR_4004, Res.getString(R.string.firmware_upgrade_request_server_fail), ex)
                }
            } else if (it.type == 5) {
                // The same 5.0.0 split as in the query step, so each family is compared against
                // the keys it queried.
                if (it.hardwareVersion >= Version.toLong("5.0.0")) {
                    checkMod(260, it, result)
                    checkHDLS2XLink(result)
                    checkHDLS2Radar(result)
                } else {
                    checkMod(5, it, result)
                    checkHDLS_XLink(result)
                }
            } else {
                val model = FirmwareUtil.convertUavModuleTypeToMTKey(it.type)
                checkMod(model, it, result)
            }
        }

        // The comparator puts key 1 first and keys 257 and 259 last, and keeps every other key in
        // between, in the same relative order.
        result.sortWith { f1, f2 ->
            when {
                f1.key == f2.key -> 0
                f1.key == 1 -> -1
                f2.key == 1 -> 1
                (f1.key == 257 || f1.key == 259) && (f2.key == 257 || f2.key == 259) -> 0
                f1.key == 257 -> 1
                f1.key == 259 -> 1
                f2.key == 257 || f2.key == 259 -> -1
                f1.key == 257 && f2.key == 5 && f1.key < f2.key -> 1
                else -> 0
            }
        }
        return result
    }

    /**
     * Adds an entry only when the checker returns one. For example, a type-3 module downloads to
     * "m3.fw" and gets a delay post-action of 2000 ms.
     */
    private fun checkMod(model: Int, mod: ModuleInfo, result: ArrayList<FirmwareUpgradeInfo>) {
        val firmwareInfoServer = firmwareChecker.check(model, mod.firmwareVersion, mod.displayHardwareString, forceUpdate)
        if (firmwareInfoServer != null) {
            firmwareInfoServer.downloadSaveFile = "m${mod.type}.fw"
            firmwareInfoServer.downloadSavePath = FileUtils.getFilePath(firmwareInfoServer.downloadSaveFile)
            firmwareInfoServer.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_DELAY
            firmwareInfoServer.postAction.delayTime = 2000L
            result.add(firmwareInfoServer)
        }
    }

    /**
     * Checks the older XLink under key 257 and adds it with a 120000 ms (2 min) wait post-action.
     * A missing session, endpoint or config reply adds nothing, while an exception from the check
     * becomes code 4003.
     */
    private fun checkHDLS_XLink(result: ArrayList<FirmwareUpgradeInfo>) {
        try {
            getHDLSXLinkModule(uav)?.apply {
                hardwareVersion = ProtocolVersion.toLong("1.0.0")
                firmwareChecker.check(257, firmwareVersion, displayHardwareString, forceUpdate)?.let { serverInfo ->
                    serverInfo.localVersionString = Version.toString(serverInfo.localVersion)
                    serverInfo.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                    serverInfo.postAction.waitTime = 2 * 60 * 1000L
                    result.add(serverInfo)
                }
            }
        } catch (ex: Exception) {
            throw AppException(ERR_4003, Res.getString(R.string.operation_0228_258), ex)
        }
    }

    /**
     * Works like checkHDLS_XLink for the 5.0.0+ family, but uses key 259 and hardware 2.0.0, and
     * also fills the server version string.
     */
    private fun checkHDLS2XLink(result: ArrayList<FirmwareUpgradeInfo>) {
        try {
            getHDLSXLinkModule(uav)?.apply {
                hardwareVersion = ProtocolVersion.toLong("2.0.0")
                firmwareChecker.check(259, firmwareVersion, displayHardwareString, forceUpdate)?.let { serverInfo ->
                    serverInfo.localVersionString = Version.toString(serverInfo.localVersion)
                    serverInfo.serverVersionString = Version.toString(serverInfo.serverVersion)
                    serverInfo.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                    serverInfo.postAction.waitTime = 2 * 60 * 1000L
                    result.add(serverInfo)
                }
            }
        } catch (ex: Exception) {
            throw AppException(ERR_4003, Res.getString(R.string.operation_0228_257), ex)
        }
    }

    /**
     * Adds the radar query under key 177 only when the radar info call and its cast complete
     * without throwing. With no session or endpoint, or on any exception, the query is left out
     * without an error.
     */
    private fun createHDLS2RadarQuery(queries: MutableList<FirmwareQuery>) {
        try {
            val session = SessionManager.getLocalSession() ?: return
            val endpoint = uav.localEndpoint ?: return
            val info = session.call(CommandManager.getHdlsCommand().getHDLS2RadarInfo()).setTo(endpoint).timeout(500L).retry(4).execute().notNullResult as HDLS2RadarModuleInfo
            var hdls2Software = Long.MAX_VALUE

            info.radarModules.forEach {
                if (it.Status and 0xF == 0x03) {
                    min(hdls2Software, it.SoftwareVersion).also { version ->
                        hdls2Software = version
                    }
                } else if (it.ModuleType == 0 && it.ModuleIndex == 0 && it.ModuleNo == 0 && it.SoftwareVersion == 0L && it.HardwareVersion == 0L) {
                    // empty
                } else {
                    min(hdls2Software, it.SoftwareVersion).also { version ->
                        hdls2Software = version
                    }
                }
            }

            queries.add(FirmwareQuery(177, "1.0.1.0"))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the radar modules again and checks key 177 against the lowest software version among
     * them.
     */
    private fun checkHDLS2Radar(result: ArrayList<FirmwareUpgradeInfo>) {
        try {
            val session = SessionManager.getLocalSession() ?: return
            val endpoint = uav.localEndpoint ?: return
            val info = session.call(CommandManager.getHdlsCommand().getHDLS2RadarInfo()).setTo(endpoint).timeout(500L).retry(4).execute().notNullResult as HDLS2RadarModuleInfo
            var hdls2Software = Long.MAX_VALUE
            var hdls2Hardware = 0L

            // Entries whose type, index, number and both versions are all zero are skipped. Every
            // other entry, whatever the low nibble of its Status, feeds the minimum software
            // version, and the hardware version comes from the last such entry. For example,
            // versions 12 and 10 give 10.
            info.radarModules.forEach {
                if (it.Status and 0xF == 0x03) {
                    min(hdls2Software, it.SoftwareVersion).also { version ->
                        hdls2Software = version
                    }
                    hdls2Hardware = it.HardwareVersion
                } else if (it.ModuleType == 0 && it.ModuleIndex == 0 && it.ModuleNo == 0 && it.SoftwareVersion == 0L && it.HardwareVersion == 0L) {
                    // empty
                } else {
                    min(hdls2Software, it.SoftwareVersion).also { version ->
                        hdls2Software = version
                    }
                    hdls2Hardware = it.HardwareVersion
                }
            }

            // If no entry was used, hdls2Software is still Long.MAX_VALUE and hdls2Hardware is 0
            // when check runs.
            firmwareChecker.check(177, hdls2Software, "1.0.1.0", forceUpdate)?.let { serverInfo ->
                serverInfo.tag = "UAV_HDLS2_RADAR"
                serverInfo.hardwareVersion = hdls2Hardware
                serverInfo.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                // 4 * 60 * 1000 = 240000 ms, twice the XLink wait.
                serverInfo.postAction.waitTime = 4 * 60 * 1000L
                result.add(serverInfo)
            }
        } catch (ex: Exception) {
            // Radar failures are only printed, so checkUpdate still returns the other entries.
            ex.printStackTrace()
        }
    }

    /**
     * Requests module pages from page 0 until page reaches the reported pageCount; for example, a
     * pageCount of 3 requests pages 0, 1 and 2. A null reply discards every page read so far and
     * returns an empty list. More than 10 consecutive index mismatches throw.
     */
    private fun getModules(session: ISession, uav: Uav): ArrayList<ModuleInfo> {
        val list = arrayListOf<ModuleInfo>()
        var page = 0
        var pageCount = 0
        var errorCount = 0

        do {
            val command = CommandManager.getFcCommand().getModules(page)
            val r = session.call(command).setTo(uav.localEndpoint).timeout(500L).retry(4).execute().result
            if (r == null) {
                return arrayListOf()
            }
            // In a do-while, continue jumps to the condition. The reported pageCount is taken
            // first, so a mismatch on page 0 retries the same page.
            if (page != r.pageIndex) {
                errorCount++
                if (errorCount > 10) {
                    throw RuntimeException("get module info, no stability")
                }
                pageCount = r.pageCount
                continue
            }
            errorCount = 0

            r.modules.forEach {
                val module = ModuleInfo().also { info ->
                    info.setIdBuffer(it.id)
                    info.index = it.index
                    info.port = it.port
                    info.type = it.type
                    info.firmwareVersion = it.firmwareVersion
                    info.hardwareVersion = it.hardwareVersion
                    info.status = it.status
                }
                // Only the first module of each type is kept, so a later page cannot add a second
                // module of the same type.
                if (list.none { it.type == module.type }) {
                    list.add(module)
                }
            }
            // The loop goes on only while the reported pageCount is between 1 and 10, so a count
            // of 0 or above 10 ends it after the current page.
            ++page
            pageCount = r.pageCount
        } while (pageCount > 0 && pageCount <= 10 && page < pageCount)

        Log.d("DEBUG", "====== get modules: ${list.size} ======")
        list.forEach {
            Log.d("DEBUG", "module: $it")
        }
        Log.d("DEBUG", "===========================================")
        return list
    }

    /**
     * Builds a type-259 ModuleInfo from the XLink config reply, with hardware 1.0.0. Any
     * exception, or a missing session, endpoint or reply, returns null.
     */
    fun getHDLSXLink2Module(uav: Uav): ModuleInfo? {
        try {
            val session = SessionManager.getLocalSession() ?: return null
            val endpoint = uav.localEndpoint ?: return null
            val subModuleConfig = session.call(CommandManager.getOtherCommand().getDLSXLinkConfig()).setTo(endpoint).retry(2).execute().result
            if (subModuleConfig != null) {
                val info = ModuleInfo()
                info.type = 259
                info.firmwareVersion = subModuleConfig.Version
                info.hardwareVersion = ProtocolVersion.toLong("1.0.0")
                return info
            }
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * Builds a type-257 ModuleInfo from the XLink config reply, with 2 retries. Callers overwrite
     * its hardwareVersion for their family. Any exception, or a missing session, endpoint or
     * reply, returns null.
     */
    fun getHDLSXLinkModule(uav: Uav): ModuleInfo? {
        try {
            val session = SessionManager.getLocalSession() ?: return null
            val endpoint = uav.localEndpoint ?: return null
            val subModuleConfig = session.call(CommandManager.getOtherCommand().getDLSXLinkConfig()).setTo(endpoint).retry(2).execute().result
            if (subModuleConfig != null) {
                val info = ModuleInfo()
                info.type = 257
                info.firmwareVersion = subModuleConfig.Version
                info.hardwareVersion = ProtocolVersion.toLong("1.0.0")
                return info
            }
        } catch (_: Exception) {
        }
        return null
    }
}
