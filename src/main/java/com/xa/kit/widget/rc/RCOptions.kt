package com.xa.kit.widget.rc

import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions

/**
 * Writes the controller's flight options over the local session, off the main thread; callback
 * gets the controller's answer, or the error when there is no session or the call fails.
 */
fun RC.setFlightOptions(options: RCFlightOptions, callback: (Boolean?, Throwable?) -> Unit) {
    Task.singleTask {
        val session = SessionManager.getLocalSession() ?: throw IllegalStateException("no session")
        session.call(CommandManager.getRcCommand().setFlightOptions(options)).retry(3).timeout(1000).execute().result
    }.success { callback(it, null) }.error { callback(null, it) }.start()
}

/**
 * Writes the controller's spray options the same way as [setFlightOptions].
 */
fun RC.setSprayOptions(options: RCSprayOptions, callback: (Boolean?, Throwable?) -> Unit) {
    Task.singleTask {
        val session = SessionManager.getLocalSession() ?: throw IllegalStateException("no session")
        session.call(CommandManager.getRcCommand().setSprayOptions(options)).retry(3).timeout(3000).execute().result
    }.success { callback(it, null) }.error { callback(null, it) }.start()
}
