/*
 * Base for tasks that talk to the cloud. Before running, it takes the current user from
 * OperationGlobal and aborts with a localized RuntimeException when no network is available.
 */
package com.ralranix.agri.operation.base.network.core

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.IUser
import com.ralranix.agri.operation.base.util.executor.AbstractTask

abstract class CloudTask<RESULT>: AbstractTask<RESULT>() {

    lateinit var user: IUser

    override fun beforeRun() {
        // Assigned before the checks so that subclasses can read user in run. Reading it before
        // beforeRun throws, because the lateinit is still uninitialized.
        user = OperationGlobal.user
        checkNetwork()
        checkUser()
    }

    private fun checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(Res.context)) {
            throw RuntimeException(Res.getString(R.string.service_error_no_network))
        }
    }

    private fun checkUser() {
    }

}
