/*
 * Holds a software and a hardware number, both starting at zero.
 */
package com.ralranix.agri.operation.base.model.uav

class NavData {
    var software:Long=0L
    var hardware:Long=0L
}
