/*
 * Handles a failed contract-land sync. It hides the loading frame, then runs an auth check that
 * reports errors to the fragment. After a successful re-login it retries syncLand.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.auth.util.AuthErrorHandler
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.task.contract.ContractInfo
import com.ralranix.agri.operation.view.LoadingFrameLayout

/**
 * 同步合同地块失败
 * 重新登录成功后再次同步
 */
class SyncLandErrorHandler(
    private val fragment: LandListFragmentV2,
    private val fully: Boolean,
    private val contractInfo: ContractInfo,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // If the fragment's view still exists, the loading frame is hidden before any auth
        // handling.
        fragment.view?.findViewById<LoadingFrameLayout>(R.id.vg_loading)?.hideLoading()
        AuthErrorHandler(fragment.fragmentManager, { fragment.onSyncContractLandsError(it) })
            .reLoginSuccess {
                // The retry reuses the constructor's fully flag and contract info, so a full sync
                // is retried as a full sync for the same contract.
                fragment.syncLand(fully,contractInfo)
            }.check(error)
    }

}
