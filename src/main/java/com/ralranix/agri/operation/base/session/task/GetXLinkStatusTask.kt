/*
 * Queries one UAV's link status over the local session, addressed to its local endpoint.
 */
package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLinkStatusResult

class GetXLinkStatusTask(val uav: Uav?): SimpleTask<XLinkStatusResult>() {
    /**
     * Unlike the 5-in-1 task, a null uav passes a null endpoint to setTo instead of failing here;
     * a missing session or result still throws.
     */
    override fun run(): XLinkStatusResult {
        return SessionManager
                .getLocalSession()!!
                .call(CommandManager.otherCommand.getXLinkStatus())
                .setTo(uav?.localEndpoint)
                .execute()
                .result!!
    }

}
