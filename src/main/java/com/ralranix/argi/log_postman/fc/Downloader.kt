/*
 * Entry point for pulling the flight controller's log file onto the phone: go checks that a
 * session and an endpoint were given, then builds a FlightControlFileReader for the fixed log path
 * and runs it on the calling thread.
 */
package com.ralranix.argi.log_postman.fc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommands
import com.ralranix.agri.operation.session.update.OnUpdateListener

object Downloader {

    // LOG文件在FC中的路径
    private val logPathInFc = "/LOG/X.LOG"

    private val fc: FCCommands by lazy { CommandManager.fcCommand }

    /**
     * [fileParentPath] 日志目录
     * [fileNameInPhone] 传输到手机后文件名
     *
     */
    fun go(fileParentPath: String, fileNameInPhone: String, session: ISession?, endPoint: IEndPoint?, listener: OnUpdateListener, t: (Throwable) -> Unit) {
        // A missing session or endpoint is reported through t and nothing is started, so the
        // listener receives no status in that case.
        if (session == null) {
            t(Throwable("session 为空"))
            return
        }

        if (endPoint == null) {
            t(Throwable("localEndpoint 为空"))
            return
        }

        // start blocks until the transfer ends and reports its own outcome through listener; this
        // catch only forwards to t the exceptions that escape construction or start.
        try {
            val fileReader = FlightControlFileReader(session, endPoint, logPathInFc, fileParentPath, fileNameInPhone, listener)
            fileReader.start()
        } catch (e: Exception) {
            val throwable = Throwable(e)
            t(throwable)
        }
    }

    // 暂时不用
    private fun getEndPoint(droneIp: String): IEndPoint {

        // DLS Mesh Endpoint
        val store = DLSLinkKeyStore()
        // app key placeholder
        store.setAppKey(0L, 0L)

        return DLSMeshEndPoint(droneIp, store)

    }

}
