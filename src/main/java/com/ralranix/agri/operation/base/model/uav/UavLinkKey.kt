/*
 * Holds four mutable two-element Long arrays and has no behavior.
 */
package com.ralranix.agri.operation.base.model.uav

class UavLinkKey {
    var app = longArrayOf(0, 0)
    var acb = longArrayOf(0, 0)
    var acs = longArrayOf(0, 0)
    var arc = longArrayOf(0, 0)

}
