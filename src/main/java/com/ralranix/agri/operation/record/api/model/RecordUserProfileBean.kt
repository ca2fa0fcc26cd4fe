package com.ralranix.agri.operation.record.api.model

import com.google.gson.annotations.SerializedName

/** The signed-in user's work profile: total area worked (m²), years of work and flights. */
class RecordUserProfileBean {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("grade")
    var grade: String = ""

    @SerializedName("avatar")
    var avatar: String = ""

    @SerializedName("area_size")
    var areaSize: Double = 0.0

    @SerializedName("years")
    var years: Double = 0.0

    @SerializedName("flights")
    var flights: Int = 0
}
