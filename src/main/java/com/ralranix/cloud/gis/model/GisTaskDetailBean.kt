/*
 * Holds the detail of one task, including its address, extent, area, resolution, type, aerial and
 * creation times, and the users it targets as TargetUser entries.
 */
package com.ralranix.cloud.gis.model

class GisTaskDetailBean {
    val address: String = ""
    val dataResultType: List<String> = ArrayList()
    var aerialTime: Long = 0
    var area: Double = 0.0
    var createTime: Long = 0
    class TargetUser {
        val userName: String = ""
        val userUuid: String = ""
    }

    val extent: String = ""
    val projectName: String = ""
    var resolution: Int = 0
    val targetUsers: List<TargetUser> = ArrayList()
    val taskName: String = ""

    val taskUuid: String = ""
    var type: Int = 0
    val typeDesc: String = ""
}
