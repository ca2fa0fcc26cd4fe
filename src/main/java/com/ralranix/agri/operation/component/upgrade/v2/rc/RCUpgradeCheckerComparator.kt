/*
 * Orders upgrade results so that entries with key 130 come before all others; every other pair
 * compares equal, so a stable sort leaves their order unchanged.
 */
package com.ralranix.agri.operation.component.upgrade.v2.rc

import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo

internal object RCUpgradeCheckerComparator : Comparator<FirmwareUpgradeInfo> {

    override fun compare(i1: FirmwareUpgradeInfo, i2: FirmwareUpgradeInfo): Int {
        if (i1.key == 130 && i2.key != 130) {
            return -1
        } else if (i2.key == 130 && i1.key != 130) {
            return 1
        } else {
            return 0
        }
    }

}
