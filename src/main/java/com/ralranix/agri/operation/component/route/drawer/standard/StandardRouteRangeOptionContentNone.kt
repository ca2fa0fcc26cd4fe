/*
 * Fragment that only supplies its layout id to BaseFragment and adds no behaviour of its own.
 */
package com.ralranix.agri.operation.component.route.drawer.standard

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment

class StandardRouteRangeOptionContentNone : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.layout_station_route_option_standard_ranges_v2_none
    }

}
