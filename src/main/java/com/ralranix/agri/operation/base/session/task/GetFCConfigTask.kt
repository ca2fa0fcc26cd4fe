/*
 * Fetches the flight controller's config-2 data through the local session, merges it into
 * uav.fcConfig, and returns that same object. It throws NullPointerException when there is no
 * local session.
 */
package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.model.uav.FCConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data

class GetFCConfigTask(val uav: Uav) : SimpleTask<FCConfig>() {
    override fun run(): FCConfig {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException()
        val get = CommandManager.fcCommand.getFCConfig2(FCConfig2Data())
        val data = session.call(get).setTo(uav.localEndpoint).execute().result
        // The reply is handed to update unchanged, even when it is null, and the caller receives
        // the aircraft's own config object.
        uav.fcConfig.update(data)
        return uav.fcConfig
    }
}
