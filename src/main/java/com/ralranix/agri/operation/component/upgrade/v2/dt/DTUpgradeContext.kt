/*
 * Extends the shared upgrade state with the device endpoint that the checker uses.
 */
package com.ralranix.agri.operation.component.upgrade.v2.dt

import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.session.core.IEndPoint

class DTUpgradeContext : UpgradeContext() {


    /**
     * Reading this before it is assigned throws.
     */
    lateinit var endpoint: IEndPoint
}
