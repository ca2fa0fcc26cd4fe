/*
 * Task action that deletes the fragment's land's stored route progress for its contract, then
 * clears the whole shared ILand.progress cache, not only that land.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.interfaces.land.ILand

class LandProgressClearAction(private val fragment: LandDetailFragment) :
    (SingleTask<*>) -> Unit {

    override fun invoke(it: SingleTask<*>) {
        PrivateDB.getDatabase().contractLandRouteProgressDao()
            .delete(fragment.land.contractUid, fragment.land.guid)
        ILand.progress.clear()
    }
}
