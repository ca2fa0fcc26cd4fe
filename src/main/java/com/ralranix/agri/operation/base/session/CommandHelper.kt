/*
 * Reads every module of a flight controller endpoint by paging through getModules calls, each
 * retried up to three times. The pages are merged into one list.
 */
package com.ralranix.agri.operation.base.session

import android.util.Log

import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.CommandManager

object CommandHelper {

    private val syncModuleObj = Any()

    /**
     * 获取飞控所有模块
     */
    @Throws(CommandException::class)
    fun getUavModules(session: ISession, endPoint: IEndPoint): List<ModuleInfo> {

        val retModules = HashMap<String, ModuleInfo>() //one entry per module id and type
        var pageIndex = 0
        var pageCount = 0
        // This caps the loop: if the reported page count is above 10, paging stops after the first
        // page.
        val maxPage = 10
        do {
            Log.d("DEBUG", "get module pageIndex=$pageIndex, pageCount=$pageCount")
            // A null result on any page throws away the pages already read and returns an empty
            // list.
            val rlt = session.call(CommandManager.fcCommand.getModules(pageIndex)).setTo(
                endPoint
            ).retry(3).execute().result ?: return emptyList()
            rlt.modules.forEach {
                ModuleInfo().apply {
                    setIdBuffer(it.id)
                    port = it.port
                    type = it.type
                    firmwareVersion = it.firmwareVersion
                    hardwareVersion = it.hardwareVersion
                    status = it.status
                }.run {
                    // A later module with the same id and type replaces the earlier one.
                    retModules["${this.id}_${this.type}"] = this
                    Log.d("DEBUG", "add module: $this")
                }
            }
            pageCount = rlt.pageCount
            pageIndex++
        } while (pageIndex < pageCount && pageCount > 0 && pageCount <= maxPage)
        // The list follows HashMap iteration order, not the order the device reported.
        val ret = mutableListOf<ModuleInfo>()
        retModules.forEach {
            ret.add(it.value)
        }
        return ret
    }
}
