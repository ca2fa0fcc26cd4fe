package com.ralranix.agri.operation.session.session;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ralranix.agri.operation.session.core.ISession;

/**
 * Hands the app's current local session to other modules (found by route "/operation/session").
 */
public interface ISessionProvider extends IProvider {
    ISession getSession();
}
