package com.ralranix.agri.operation.base.global

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.operation.base.interfaces.IUser

object OperationGlobal {

    /**
     * Mutable global with a default of 15; any code may reassign it at runtime.
     */
    var RTK_MAX_CHANNEL = 15

    /**
     * 任务组合激活状态
     */
    var missionCombinationActivated = false


    /**
     * Set once, when this object is first accessed, from the account's user at that moment;
     * reassign it when that user changes.
     */
    var user: IUser = UserImpl(AccountManager.getInstance().user)
}
