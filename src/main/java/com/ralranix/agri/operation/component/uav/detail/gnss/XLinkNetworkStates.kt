/*
 * Holds mutable network module, status, signal strength and 5-in-1 fields, all defaulting to zero
 * or false.
 */
package com.ralranix.agri.operation.component.uav.detail.gnss

class XLinkNetworkStates {
    var networkModule = 0
    var networkStatus0 = 0
    var networkStatus1 = 0
    var networkStatus2 = 0
    var networkRssi = 0
    var is5in1 = false
}
