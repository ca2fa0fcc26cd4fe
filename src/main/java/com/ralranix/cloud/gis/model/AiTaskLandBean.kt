package com.ralranix.cloud.gis.model

/**
 * A recognition task's state and what it found so far: lands (WKT outlines) with the obstacles
 * inside each.
 */
class AiTaskLandBean {
    var taskUuid: String = ""
    var taskName: String = ""
    var extent: String = ""
    var status: Int = 0
    var errorCode: String? = null
    var progress: Double = 0.0
    var land: List<Land> = ArrayList()

    class Land {
        var id: Int = 0
        var extent: String = ""
        var center: String? = null
        var altitude: Double = 0.0
        var obstacle: List<Obstacle> = ArrayList()
    }

    class Obstacle {
        var id: Int = 0
        var extent: String = ""
    }
}
