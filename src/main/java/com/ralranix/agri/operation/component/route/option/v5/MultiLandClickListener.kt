/*
 * Consumes every land click on the multi-land overlay by returning true, without doing anything
 * else.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay

class MultiLandClickListener :
    IMultiLandOverlay.OnClickListener {

    override fun onClick(lands: List<ILand>): Boolean {
        return true
    }

}
