/*
 * Error handler for the add-lands-to-contract request. It hides the fragment's loading overlay and
 * passes the throwable to AuthErrorHandler, whose fallback shows an add-failed toast. Its re-login
 * callback sends the request again through the fragment.
 */
package com.ralranix.agri.operation.component.task.land

import com.xa.xdk.common.Res
import com.ralranix.agri.auth.util.AuthErrorHandler
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.view.LoadingFrameLayout

internal class AddLandToContractFailure(
    private val fragment: LandListFragmentV2,
    private val contractGuid: String,
    private val landGuids: MutableList<String>
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        fragment.safeUI {
            fragment.view!!.findViewById<LoadingFrameLayout>(R.id.vg_loading).hideLoading()
            AuthErrorHandler(
                fragment.childFragmentManager,
                {
                    KitUtil.showErrorToast(Res.getString(R.string.operation_landlist_add_fail))
                }
            ).reLoginSuccess {
                // The retry reuses the contract and land GUIDs stored at construction, so it
                // repeats the original request unchanged.
                fragment.addLandToContract(contractGuid, landGuids)
            }.check(p1)
        }
    }
}
