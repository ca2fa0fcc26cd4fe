/*
 * A single callback that returns a Boolean when an upgrade is cancelled.
 */
package com.ralranix.agri.operation.component.upgrade.v2

interface IUpgradeCancel {
    fun onCancel():Boolean
}
