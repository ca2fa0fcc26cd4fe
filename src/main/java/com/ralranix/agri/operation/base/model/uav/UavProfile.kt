/*
 * Holds a color and a deployed flag that JVM serialization skips via @Transient.
 */
package com.ralranix.agri.operation.base.model.uav

class UavProfile {

    var color: Int = 0
    @Transient var deployed = false

}
