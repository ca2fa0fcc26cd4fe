/*
 * An upgrade context that also carries the UAV being upgraded.
 */
package com.ralranix.agri.operation.component.upgrade.v2.uav

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext

class UavUpgradeContext : UpgradeContext() {
    lateinit var uav: Uav
}
