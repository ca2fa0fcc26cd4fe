/*
 * Upgrade context that also carries the endpoint, which must be assigned before it is read.
 */
package com.ralranix.agri.operation.component.upgrade.v2.xrtk

import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext
import com.ralranix.agri.operation.session.core.IEndPoint

class XRTKUpgradeContext : UpgradeContext() {
    lateinit var endpoint: IEndPoint
}
