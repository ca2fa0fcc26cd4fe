/*
 * Finds the lands of one contract that fall inside a map bounding box, reusing cached land objects
 * and loading and caching any that are missing.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.task.contract.ContractManager
import kotlin.jvm.internal.Ref
import org.osmdroid.util.BoundingBox

class LandSearchTask(
    private val contractGuid: String,
    private val box: Ref.ObjectRef<BoundingBox>
) : (SingleTask<*>) -> List<ILand> {
    /**
     * The box is read through its element on each call, so a new BoundingBox placed in the shared
     * reference between runs is the one searched.
     */
    override fun invoke(it: SingleTask<*>): List<ILand> {
        System.currentTimeMillis()
        val items = PrivateDB.getDatabase().contractLandDao().searchLandsByRegion(
            contractGuid,
            box.element.latSouth,
            box.element.latNorth,
            box.element.lonWest,
            box.element.lonEast
        )
        if (items.isEmpty()) return emptyList()
        val result = mutableListOf<ILand>()
        items.forEach {
            // Ids that neither the cache nor loadLand resolve are dropped, so the result may be
            // shorter than the query result.
            val land = ContractManager.landCache.get(it)
                ?: ContractManager.loadLand(it)?.apply { ContractManager.landCache.put(this) }
            if (land != null) {
                result.add(land)
            }
        }
        return result.toList()
    }
}
