package com.ralranix.agri.operation.record.api.model

import com.google.gson.annotations.SerializedName

/**
 * One work day as the record API answers it: the day, its timestamp, the area worked, and the start time
 * that serves as the cursor of the next page.
 */
class DayWorkBean {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("guid")
    var guid: String? = null

    @SerializedName("date_timestamp")
    var dateTimestamp: Long? = null

    @SerializedName("date")
    var date: String? = null

    @SerializedName("area_size")
    var areaSize: Double = 0.0

    @SerializedName("start_time")
    var startTime: Long = 0
}
