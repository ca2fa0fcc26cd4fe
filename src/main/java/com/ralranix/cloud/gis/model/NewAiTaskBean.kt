package com.ralranix.cloud.gis.model

/**
 * An AI land-recognition task: its area (WKT), type, owner and progress.
 */
open class NewAiTaskBean {
    var taskUuid: String? = null
    var taskName: String = ""
    var extent: String = ""
    var recognitionType: String = ""
    var userUuid: String = ""
    var userName: String = ""
    var createTime: Long = 0
    var status: Int = 0
    var statusDesc: String = ""
    var progress: Float = 0f
}
