/*
 * Subclass of UpgradeContext that adds no members; it serves as the state the remote-controller
 * activity and its fragments share.
 */
package com.ralranix.agri.operation.component.upgrade.v2.rc

import com.ralranix.agri.operation.component.upgrade.v2.UpgradeContext

class RCUpgradeContext: UpgradeContext() {


}
