/*
 * Parameterless callback that shows the land list's save-succeeded toast, using its string
 * resource.
 */
package com.ralranix.agri.operation.component.task.land

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

internal object LandListFragmentV2SaveOk : () -> Unit {
    override fun invoke() {
        KitUtil.showToast(Res.getString(R.string.operation_landlist_save_ok))
    }
}
