/*
 * When transfer-guide options change, refreshes the option views and then rebuilds the route of
 * the combine held by the item listener.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.component.route.drawer.TransferGuideOptionFragment

class TransferGuideChangedListener(val listener: RoutePlanningContentCombineItemListener) : TransferGuideOptionFragment.OnChangedListener {


    override fun onChanged() {
        listener.combine.updateOptionViews()
        listener.combine.buildRoute()
    }
}
