/*
 * Holds a land's route progress as a percent plus per-target records, and the two completion
 * states COMPLETED and UNFINISHED.
 */
package com.ralranix.agri.operation.base.interfaces.land

import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgress

/**
 * desc   : 地块航线信息
 */
interface ILandProgress {

    var percent: Double
    var targets: MutableList<ContractLandRouteProgress.Target>

    fun isItemCompleted(position: Int): Boolean

    companion object {
        /**
         * 完工状态：完工（已完成）
         */
        const val COMPLETED = 1

        /**
         * 完工状态：未完成
         */
        const val UNFINISHED = 0
    }
}
