/*
 * Handles a failed land-detail request: the throwable first goes through an auth error check that
 * reports to the fragment's sync-error callback, then its derived message is shown as an error
 * toast.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.auth.util.AuthErrorHandler
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.operation.base.util.kit.KitUtil

/**
 * 地块详情处理异常
 */
class LandDetailErrorHandler(private val fragment: LandListFragmentV2) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        //异常信息处理
        AuthErrorHandler(fragment.fragmentManager, { fragment.onSyncContractLandsError(it) })
            .check(throwable)
        fragment.safeUI {
            val message = ExceptionMessage.getMessage(throwable)
            KitUtil.showErrorToast(message)
        }
    }

}
