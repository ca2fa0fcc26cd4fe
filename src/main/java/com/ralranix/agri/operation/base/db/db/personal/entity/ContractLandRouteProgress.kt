/*
 * Plain mutable progress holder, not a Room entity: a longitude/latitude position, a current point
 * index, and a list of targets, each a list of integers.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

class ContractLandRouteProgress {
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var current_point: Int = 0
    var targets: MutableList<Target> = ArrayList()

    /**
     * Targets print through Target.toString, so two targets print as [([1, 2]), ([3])].
     */
    override fun toString(): String {
        return "ContractLandRouteProgress(longitude=$longitude, latitude=$latitude, current_point=$current_point, targets=$targets)"
    }

    class Target {
        var items: MutableList<Int> = ArrayList()

        override fun toString(): String {
            return "($items)"
        }
    }
}
