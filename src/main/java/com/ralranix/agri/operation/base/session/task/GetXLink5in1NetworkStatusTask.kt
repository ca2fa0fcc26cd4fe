/*
 * Queries one UAV's 5-in-1 network status over the local session and returns the decoded result.
 */
package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult

class GetXLink5in1NetworkStatusTask(val uav: Uav?):
        SimpleTask<XLink5in1NetworkStatusResult>() {
    /**
     * Each !! throws NullPointerException when there is no local session, uav is null, or the
     * reply has no result.
     */
    override fun run(): XLink5in1NetworkStatusResult {
        return SessionManager
                .getLocalSession()!!
                .call(CommandManager.otherCommand.getXLink5in1NetworkStatus())
                .setTo(uav!!.localEndpoint)
                .execute()
                .result!!
    }

}
