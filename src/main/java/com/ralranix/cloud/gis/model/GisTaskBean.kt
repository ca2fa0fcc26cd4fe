/*
 * Holds a task-list response: totals of completed tasks and area, plus one Task entry per task
 * with its position.
 */
package com.ralranix.cloud.gis.model

class GisTaskBean {
    class Task {
        var name: String = ""
        var uuid: String = ""
        var createTime: Long = 0
        var location_x: Double = 0.0
        var location_y: Double = 0.0
    }

    var completeAmount: Int = 0
    var completeArea: Double = 0.0
    var tasks: List<Task> = ArrayList()
}
