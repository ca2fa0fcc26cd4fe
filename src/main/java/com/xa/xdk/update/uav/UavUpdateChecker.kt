/*
 * Builds the list of firmware updates available for a connected UAV. check() pages through the
 * module list over the assigned session and endpoint, picks a firmware key for each module type,
 * asks a version checker for an update, and returns what it finds ordered by sortRank. session and
 * endpoint must be set before check(), or it throws at once. Modules of type 5 also trigger a
 * separate XLink query through getHDLSXLinkModule. Any failure while collecting is rethrown as one
 * RuntimeException that carries the cause.
 */
package com.xa.xdk.update.uav

import android.util.Log

import com.xa.xdk.update.core.FirmwareVersionChecker
import com.xa.xdk.update.core.IUpdateChecker
import com.xa.xdk.update.core.UpdateUtils
import com.xa.xdk.update.core.model.UpdateInfo
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ModulesResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSXLinkConfigResult
import com.ralranix.agri.operation.session.update.FirmwareUtil
import com.ralranix.agri.operation.session.util.ProtocolVersion

class UavUpdateChecker : IUpdateChecker {

    var session: ISession? = null
    var endpoint: IEndPoint? = null

    /**
     * A var, so another checker can be supplied; checkMod and both XLink checks use it, but type 1
     * modules do not.
     */
    var firmwareChecker: FirmwareVersionChecker = FirmwareVersionChecker()

    override fun check(): List<UpdateInfo> {
        val xsession = session ?: throw RuntimeException("No session")
        val xendpoint = endpoint ?: throw RuntimeException("No endpoint")

        val updates = ArrayList<UpdateInfo>()

        try {
            val modules = getModules(xsession, xendpoint)
            for (module in modules) {
                // Type 1 goes through FCFirmwareChecker with a reformatted id instead of
                // firmwareChecker; an id that is null or not exactly 24 chars yields no update.
                if (module.type == 1) {

                    // The firmware check expects the 24-char module id as three dash-separated groups.
                    val sn = module.id
                    if (sn != null && sn.length == 24) {
                        val piece1 = sn.substring(0, 8)
                        val piece2 = sn.substring(8, 16)
                        val piece3 = sn.substring(16)

                        // Example: "AAAAAAAABBBBBBBBCCCCCCCC" becomes
                        // "AAAAAAAA-BBBBBBBB-CCCCCCCC".
                        val newSN = "$piece1-$piece2-$piece3"

                        val fcMTKey = "DORRAVIA P-2019-2020"
                        val info = FCFirmwareChecker().check(newSN, fcMTKey, module.firmwareVersion)
                        info?.let { updates.add(it) }
                    }

                } else if (module.type == 5) {

                    // Hardware 5.0.0 or newer selects the HDLS2 keys and an XLink hardware version
                    // of 2.0.0, and older hardware selects HDLS and 1.0.0. getModules keeps one
                    // module per type, so the XLink query runs at most once per check.
                    if (module.hardwareVersion >= Version.toLong("5.0.0")) {
                        checkMod(
                            FirmwareUtil.MT_KEY_UAV_HDLS2,
                            module,
                            updates
                        )
                        checkHDLS2_XLink(xsession, xendpoint, updates)
                    } else {
                        checkMod(FirmwareUtil.MT_KEY_UAV_HDLS, module, updates)
                        checkHDLS_XLink(xsession, xendpoint, updates)
                    }

                } else {
                    // Every other type gets its key from convertUavModuleTypeToMTKey and is
                    // checked the generic way.
                    val mtKey = FirmwareUtil.convertUavModuleTypeToMTKey(module.type)
                    checkMod(mtKey, module, updates)
                }
            }
        } catch (e: Exception) {
            // This also catches the RuntimeExceptions thrown by getModules and the XLink checks,
            // so callers see a single wrapper whose cause is the original error.
            throw RuntimeException("获取无人机信息失败，请确保与无人机的通信正常", e)
        }

        // Key 1 goes first, the XLink keys 257 and 259 go last
        updates.sortWith(Comparator<UpdateInfo> { o1, o2 ->
            sortRank(o1.key).compareTo(sortRank(o2.key))
        })

        return updates
    }

    /**
     * A lower rank sorts earlier. sortWith is stable, so updates of equal rank keep the order in
     * which their modules were found.
     */
    private fun sortRank(key: Int): Int {
        return if (key == FirmwareUtil.MT_KEY_UAV_FC) 0 else if (key == FirmwareUtil.MT_KEY_UAV_HDLS_XLINK || key == FirmwareUtil.MT_KEY_UAV_HDLS2_XLINK) 2 else 1
    }

    private fun checkMod(mtKey: Int, mod: ModuleInfo, result: ArrayList<UpdateInfo>) {
        val info = firmwareChecker.check(mtKey, mod.firmwareVersion, mod.getHardwareString())
        info?.let {
            // The download file is named after the module type, e.g. type 3 gives m3.fw.
            it.outputFilePath = UpdateUtils.getDownloadPath("m${mod.type}.fw")
            // Module updates get post action type 1 with a 2000 ms delay, while XLink updates get
            // type 2 with a 120000 ms wait.
            it.postAction.type = 1
            it.postAction.delayTime = 2000L
            result.add(it)
        }
    }

    private fun checkHDLS_XLink(session: ISession, endPoint: IEndPoint, result: ArrayList<UpdateInfo>) {
        try {
            val module = getHDLSXLinkModule(session, endPoint)
            module?.let {
                // Query failures are already absorbed inside getHDLSXLinkModule, so the catch
                // below sees only errors from the version conversion, the firmware check or adding
                // the result.
                it.hardwareVersion = ProtocolVersion.toLong("1.0.0")
                val info = firmwareChecker.check(FirmwareUtil.MT_KEY_UAV_HDLS_XLINK, it.firmwareVersion, it.hardwareVersion)
                info?.let {
                    it.postAction.type = 2
                    it.postAction.waitTime = 120000L
                    result.add(it)
                }
            }
        } catch (e: Exception) {
            throw RuntimeException("发生未知异常", e)
        }
    }

    /**
     * Same flow as checkHDLS_XLink, but it uses the HDLS2 XLink key and hardware version 2.0.0.
     */
    private fun checkHDLS2_XLink(session: ISession, endPoint: IEndPoint, result: ArrayList<UpdateInfo>) {
        try {
            val module = getHDLSXLinkModule(session, endPoint)
            module?.let {
                it.hardwareVersion = ProtocolVersion.toLong("2.0.0")
                val info = firmwareChecker.check(FirmwareUtil.MT_KEY_UAV_HDLS2_XLINK, it.firmwareVersion, it.hardwareVersion)
                info?.let {
                    it.postAction.type = 2
                    it.postAction.waitTime = 120000L
                    result.add(it)
                }
            }
        } catch (e: Exception) {
            throw RuntimeException("发生未知异常", e)
        }
    }

    /**
     * Sends one XLink config query with 2 retries. A null result or any exception yields null;
     * otherwise it returns a module of type 257 whose firmware version is the reported Version.
     */
    fun getHDLSXLinkModule(session: ISession, endPoint: IEndPoint): ModuleInfo? {

        fun getDLSXLinkConfigOld(session: ISession, endPoint: IEndPoint): ModuleInfo? {
            try {
                val result: DLSXLinkConfigResult? = session.call(CommandManager.otherCommand.getDLSXLinkConfig())
                    .setTo(endPoint)
                    .retry(2)
                    .execute()
                    .result

                result?.let {
                    val mod = ModuleInfo()
                    mod.type = 257
                    mod.firmwareVersion = result.Version
                    mod.hardwareVersion = ProtocolVersion.toLong("1.0.0")
                    return mod
                }
            } catch (e: Exception) {
                // a failed query is treated as no XLink module
            }
            return null
        }

        return getDLSXLinkConfigOld(session, endPoint)
    }

    /**
     * Requests the module list page by page, each request with a 500 ms timeout and 4 retries, and
     * merges the pages into one list.
     */
    private fun getModules(session: ISession, endPoint: IEndPoint): ArrayList<ModuleInfo> {

        val modules = ArrayList<ModuleInfo>()
        var pageCount = 0
        var currentPage = 0

        var tries = 0
        do {
            // currentPage advances only after a reply for the requested page, so a mismatched
            // reply causes the same page to be requested again.
            val get = CommandManager.fcCommand.getModules(currentPage)

            val result: ModulesResult? = session.call(get)
                .setTo(endPoint)
                .timeout(500)
                .retry(4)
                .execute()
                .result

            // A null reply abandons the whole listing and returns an empty list, dropping pages
            // already read. return@let makes the block yield Unit, not null, so a mismatched page
            // never reaches that elvis.
            result?.let { r ->
                if (currentPage != r.pageIndex) {
                    // Counts consecutive mismatched replies; the 11th one throws, and any matching
                    // reply resets the count.
                    tries++
                    if (tries > 10)
                        throw RuntimeException("get module info, no stability")
                    else
                        return@let
                }

                tries = 0
                for (module in r.modules) {
                    val mod = ModuleInfo()
                    mod.setIdBuffer(module.id)
                    mod.index = module.index
                    mod.port = module.port
                    mod.type = module.type
                    mod.firmwareVersion = module.firmwareVersion
                    mod.hardwareVersion = module.hardwareVersion
                    mod.status = module.status

                    // Deduplication is by type across all pages, so a later page cannot replace a
                    // module found earlier.
                    val item: ModuleInfo? = modules.firstOrNull { it.type == mod.type }

                    // keep only the first module of each type
                    if (item == null) {
                        modules.add(mod)
                    }
                }

                // Example: pageCount 3 requests pages 0, 1 and 2, then stops when currentPage
                // reaches 3. A pageCount of 0 or above 10 stops after the first page unless a
                // mismatch is pending.
                pageCount = r.pageCount
                currentPage++

            } ?: return ArrayList()

        } while (tries > 0 || currentPage < pageCount && pageCount > 0 && pageCount <= 10)

        // Debug dump of the merged module list.
        Log.d("DEBUG", "====== get modules: ${modules.size} ======")
        for (m in modules) {
            Log.d("DEBUG", "module: $m")
        }
        Log.d("DEBUG", "===========================================")

        return modules
    }
}
