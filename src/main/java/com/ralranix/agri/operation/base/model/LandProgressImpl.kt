/*
 * Tracks route progress as a list of targets plus a percent fraction, and answers whether a given
 * target's items are all complete.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgress
import com.ralranix.agri.operation.base.interfaces.land.ILandProgress

class LandProgressImpl(
    val routeProgress: ContractLandRouteProgress= ContractLandRouteProgress()
) : ILandProgress {

    override var targets: MutableList<ContractLandRouteProgress.Target> = ArrayList()

    override var percent: Double = 0.0
        set(value) {
            field=value
        }

    /**
     * True only when pos indexes an existing target and the sum of its items equals their count;
     * for example [1,1,1] gives 3 == 3, true, while [1,0,1] gives 2, false.
     */
    override fun isItemCompleted(pos: Int): Boolean {
        return targets.run {
            return@run if (!isNullOrEmpty() && pos < size && pos > -1) {
                get(pos).run {
                    return@run items.size == items.sum()
                }
            } else {
                false
            }
        }
    }

    /**
     * Lists the indexes of targets whose items sum above zero, such as "[0, 2, ]", and prints
     * percent times 100.
     */
    override fun toString(): String {
        val ok= StringBuilder("[").apply {
            targets.forEachIndexed { index, target ->
                if (target.items.sum()>0){
                    append("$index, ")
                }
            }
            append("]")
        }

        return "LandProgress, percent=${FloatFormat.f0(percent*100)}%, ok_items=$ok)"
    }
}
