/*
 * Upgrade context that also holds the endpoint, which must be set before it is read.
 */
package com.ralranix.agri.operation.component.upgrade.v2.wg

import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.session.core.IEndPoint

class WGUpgradeContext : UpgradeContext() {

    lateinit var endpoint: IEndPoint

}
