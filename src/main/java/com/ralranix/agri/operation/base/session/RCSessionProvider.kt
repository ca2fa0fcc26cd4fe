/*
 * Serves the local session from SessionManager as an ARouter-registered ISessionProvider. Its init
 * does nothing.
 */
package com.ralranix.agri.operation.base.session

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.session.ISessionProvider

class RCSessionProvider : ISessionProvider, IProvider {
    override fun init(context: Context?) {
    }

    override fun getSession(): ISession? {
        return SessionManager.getLocalSession()
    }
}
