package com.ralranix.agri.rtkbasesetting.util

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.session.ISessionProvider

/**
 * The session the base-station pages talk through: the one set here, else the app's local session
 * (route "/operation/session").
 */
class SessionManager {
    var session: ISession? = null
        get() = field ?: (ARouter.getInstance().build("/operation/session").navigation() as? ISessionProvider)?.getSession()
}
