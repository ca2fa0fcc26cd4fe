/*
 * Polls one UAV's flight controller for INS status and publishes each reply as progress while the
 * task is running. Each pass sends one getFCInsStatus query with retry(0) and a 200 ms timeout,
 * then sleeps 100 ms; a failed query is only printed and polling goes on. An interrupt ends the
 * loop, and run then returns true.
 */
package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsStatusData

class UpdateInsInfoTask(private val uav: Uav) : AbstractProgressTask<FCInsStatusData, Boolean>() {

    override fun run(): Boolean {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException("local session")
        val endpoint = uav.localEndpoint ?: throw NullPointerException("local endpoint")

        try {
            while (isRunning()) {
                // A missing module 1 does not stop polling; only a known firmware version below
                // FC_78 breaks the loop.
                val fcModule = uav.moduleManager.find(1)
                // 飞控固件版本过低时不再查询
                if (fcModule != null && fcModule.firmwareVersion < AppProfileConst.HARDWARE.FC_78) {
                    break
                }
                try {
                    val command = CommandManager.fcCommand.getFCInsStatus(FCInsStatusData())
                    val status = session.call(command).setTo(endpoint).retry(0).timeout(200).execute().result
                    publishProgress(status)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Thread.sleep(100)
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return true
    }

}
