/*
 * Reads the aircraft's module list page by page, then runs interceptors that copy selected modules
 * into the Uav model and can add radar entries. onTaskRun uses the local link if the aircraft is
 * online locally and the remote link otherwise. getModules gathers one ModuleInfo per reported
 * module into a shared GetModuleContext, then gives that context to each interceptor in list
 * order. A paging failure becomes a RuntimeException, while an interceptor failure is only logged
 * and the next interceptor still runs.
 */
package com.ralranix.agri.operation.base.session.task

import android.util.Log

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.RadarData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.sprayprofile.SprayProfileFactory
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager

class GetUavModulesTask(private val uav: Uav) : SingleTask<List<ModuleInfo>>() {

    /**
     * There is no fallback between links: a missing session or endpoint on the chosen link throws
     * NullPointerException.
     */
    override fun onTaskRun(): List<ModuleInfo> {
        var session: ISession
        var endPoint: IEndPoint
        if (uav.isLocalOnline()) {
            Log.d("DEBUG", "update by local session")
            session = SessionManager.getLocalSession() ?: throw NullPointerException()
            endPoint = uav.localEndpoint ?: throw NullPointerException()
        } else {
            Log.d("DEBUG", "update by remote session")
            session = SessionManager.getRemoteSession() ?: throw NullPointerException()
            endPoint = uav.remoteEndpoint ?: throw NullPointerException()
        }

        // These values override the defaults of no retries and a 400 ms timeout.
        return getUavModules(session, endPoint, uav, retry = 3, timeout = 200)
    }

    companion object {
        fun getUavModules(session: ISession, endpoint: IEndPoint, uav: Uav, retry: Int = 0, timeout: Long = 400): ArrayList<ModuleInfo> {
            // HDLS2Interceptor runs before UavModuleInterceptor.
            return getModules(session, endpoint, retry, timeout, arrayListOf(HDLS2Interceptor(uav), UavModuleInterceptor(uav)))
        }

        fun getModules(session: ISession, endpoint: IEndPoint, retry: Int = 0, timeout: Long = 400, interceptors: List<ModuleInterceptor>): ArrayList<ModuleInfo> {
            val context = GetModuleContext(session, endpoint)
            var index = 0
            var tryCount = 0
            // This keeps the page count from the latest accepted reply and drives the loop
            // condition.
            var lastPageCount = 0
            try {
                do {
                    val command = CommandManager.fcCommand.getModules(index)
                    // Any exception from the call reaches the catch below and is rewrapped there.
                    val data = session.call(command).setTo(endpoint).timeout(timeout).retry(retry).execute().notNullResult
                    // A reply for a different page is not stored. In a do-while, continue jumps to
                    // the condition, which still holds, so the same page is requested again. The
                    // 11th mismatch in a row throws.
                    if (index != data.pageIndex) {
                        tryCount++
                        if (tryCount > 10) {
                            throw RuntimeException("get module info, no stability")
                        }
                        continue
                    }
                    for (module in data.modules) {
                        context.modules.add(ModuleInfo().apply {
                            setIdBuffer(module.id)
                            this.index = module.index
                            this.port = module.port
                            this.type = module.type
                            this.firmwareVersion = module.firmwareVersion
                            this.hardwareVersion = module.hardwareVersion
                            this.status = module.status
                        })
                    }
                    // The loop always fetches page 0, then continues only while the page count is
                    // between 1 and 10. For example, a count of 3 fetches pages 0, 1 and 2; a
                    // count of 0 or 12 stops after page 0.
                    lastPageCount = data.pageCount
                    index++
                    tryCount = 0
                } while (index == 0 || (index < lastPageCount && lastPageCount > 0 && lastPageCount <= 10))
            } catch (e: Exception) {
                // Modules already gathered are discarded, and only the message of the cause is
                // kept.
                throw RuntimeException("get module error, ${e.message}")
            }
            // The interceptors share one context, so entries appended by one are visible to the
            // next and appear in the result.
            interceptors.forEach {
                try {
                    it.onInterceptor(context)
                } catch (e: Exception) {
                    Log.w("DEBUG", "get module interceptor: ${e.message}")
                }
            }

            // The returned list is a copy, so later changes to the context's list do not reach it.
            return ArrayList(context.modules)
        }

        interface ModuleInterceptor {
            fun onInterceptor(context: GetModuleContext)
        }

        /**
         * getModules never sets timeout or retry here, so HDLS2Interceptor's radar query always
         * uses 200 ms and no retries.
         */
        class GetModuleContext(val session: ISession, val endpoint: IEndPoint) {
            val modules = arrayListOf<ModuleInfo>()
            var timeout = 200L
            var retry = 0

            /**
             * Returns the first module of the given type, or null if there is none.
             */
            fun find(type: Int): ModuleInfo? {
                return modules.find { it.type == type }
            }

        }

        class UavModuleInterceptor(val uav: Uav) : ModuleInterceptor {
            override fun onInterceptor(context: GetModuleContext) {
                // The absence of a type-21 module sets this flag to false.
                uav.xSenseData.exist = context.find(21) != null
                context.find(10)?.let { spray ->
                    if (uav.sprayData.hardwareVersion != spray.hardwareVersion) {
                        uav.sprayData.profile = SprayProfileFactory.getProfile(spray.hardwareVersion, spray.firmwareVersion, uav.sn)
                    }
                    uav.sprayData.hardwareVersion = spray.hardwareVersion
                    uav.sprayData.firmwareVersion = spray.firmwareVersion
                    uav.sprayData.moduleStatus = spray.status
                    uav.sprayData.moduleId = spray.id
                }
                context.find(12)?.let {
                    uav.batteryData.fcId = it.id
                }
            }
        }

        class HDLS2Interceptor(val uav: Uav) : ModuleInterceptor {
            override fun onInterceptor(context: GetModuleContext) {
                val session = context.session
                val endpoint = context.endpoint
                val modules = context.modules
                val timeout = context.timeout
                val retry = context.retry

                // Both queries below run only when a type-5 module reports a hardware version of
                // at least 5.0.0; otherwise the interceptor does nothing.
                val fcModule = modules.find { it.type == 5 }
                if (fcModule != null && fcModule.hardwareVersion >= Version.toLong("5.0.0")) {
                    //get radar, try to get radar
                    try {
                        val data = session.call(CommandManager.hdlsCommand.getHDLS2RadarInfo())
                            .setTo(endpoint).timeout(timeout).retry(retry).execute()
                            .notNullResult
                        // Entries whose type, index, number and both versions are all zero are
                        // skipped.
                        data.radarModules.forEach { module ->
                            if (module.ModuleType == 0 && module.ModuleIndex == 0 && module.ModuleNo == 0
                                && module.SoftwareVersion == 0L && module.HardwareVersion == 0L
                            ) {
                            } else {
                                ModuleInfo().apply {
                                    this.id = HexString.valueOf(module.ModuleId)
                                    this.type = 23
                                    this.firmwareVersion = module.SoftwareVersion
                                    this.hardwareVersion = module.HardwareVersion
                                    // An unmapped CAN id (-1) leaves the entry out and the radar
                                    // data untouched.
                                    RadarData.mapIndexFromHDLS2Radar(module.CanID).let {
                                        if (it == -1) return@let
                                        uav.radarData.radars[it].apply {
                                            this.status = module.Status
                                            this.firmware = module.SoftwareVersion
                                        }

                                        // The module index is one-based: mapped slot 0 becomes
                                        // index 1.
                                        this.index = (it + 1)

                                        // Only the low four bits are mapped: 0 becomes 1, 1
                                        // becomes 0 and 2 becomes 20. For example, 0x21 gives 0,
                                        // and any other value keeps the ModuleInfo default.
                                        when (module.Status and 0x0F) {
                                            0 -> {
                                                status = 1
                                            }
                                            1 -> {
                                                status = 0
                                            }
                                            2 -> {
                                                status = 20
                                            }
                                        }

                                        // Radar entries join the shared list, so the returned
                                        // module list includes them.
                                        modules.add(this)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A failed radar query does not stop the navigation-version query.
                        e.printStackTrace()
                    }

                    try {
                        // This query uses one retry and the call's default timeout rather than the
                        // context values.
                        val versions = session.call(CommandManager.hdlsCommand.getHDLS2NavVersions())
                            .setTo(endpoint).retry(1).execute()
                            .notNullResult
                        uav.navData.apply {
                            this.software = versions.software
                            this.hardware = versions.hardware
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
