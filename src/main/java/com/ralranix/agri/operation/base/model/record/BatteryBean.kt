/*
 * A plain mutable holder for one battery's device id, capacity and cycle count.
 */
package com.ralranix.agri.operation.base.model.record

class BatteryBean {
    var dev_id: String? = null
    var capacity: Int = 0
    var cycle: Int = 0
}
