/*
 * Success handler for the add-lands-to-contract request: inside the fragment's safeUI block it
 * hides the loading overlay and refreshes the list, and it does not read the returned beans.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.LoadingFrameLayout
import com.ralranix.cloud.agri.model.ShareLandToContractBean

internal class AddLandToContractSuccess(
    private val fragment: LandListFragmentV2
) : (MutableList<ShareLandToContractBean>) -> Unit {
    override fun invoke(p1: MutableList<ShareLandToContractBean>) {
        fragment.safeUI {
            fragment.view!!.findViewById<LoadingFrameLayout>(R.id.vg_loading).hideLoading()
            fragment.refresh()
        }
    }
}
