package com.ralranix.agri.operation.base.global

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.operation.base.interfaces.IUser
import com.ralranix.nofly.NoFly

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
     * Set when this object is first accessed, from the account's user at that moment, and
     * reassigned at each sign-in; the no-fly whitelist follows it.
     */
    var user: IUser = UserImpl(AccountManager.getInstance().user)
        set(value) {
            field = value
            NoFly.getManager().setWhitelistAccessId(value.guid)
        }

    init {
        NoFly.getManager().setWhitelistAccessId(user.guid)
    }
}
