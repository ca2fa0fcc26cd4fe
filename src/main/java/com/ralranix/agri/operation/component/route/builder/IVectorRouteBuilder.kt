package com.ralranix.agri.operation.component.route.builder

import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.VectorRoute

/**
 * What the vector planning screen sets on whichever vector builder it uses (2D, 3D or V2).
 */
interface IVectorRouteBuilder {
    fun setLand(land: ILand)

    fun setOption(option: VectorRoute.Option)

    fun setBreakPoint(breakPoint: BreakPoint?)
}
