/*
 * Holds product identity strings, all empty at start; isValid always returns false.
 */
package com.ralranix.agri.operation.base.model.uav

class ProductDesc {
    var sn = ""

    var name = ""
    var series = ""
    var type = ""
    var model = ""
    var edition = ""
    var region = ""
    var year = ""

    val isValid: Boolean
        get() = false
}
