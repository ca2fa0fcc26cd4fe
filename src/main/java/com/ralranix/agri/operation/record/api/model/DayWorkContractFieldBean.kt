package com.ralranix.agri.operation.record.api.model

import com.google.gson.annotations.SerializedName

/**
 * The lands of one contract worked on one day: each with its boundary, obstacles (barriers), the
 * area worked that day and what share of the land that is (scale, in percent).
 */
class DayWorkContractFieldBean {
    @SerializedName("lands")
    var lands: List<Land> = emptyList()

    class Land {
        @SerializedName("id")
        var id: Long = 0

        @SerializedName("guid")
        var guid: String = ""

        @SerializedName("name")
        var name: String? = null

        @SerializedName("type")
        var type: Int = 0

        @SerializedName("area_size")
        var areaSize: Double? = null

        @SerializedName("scale")
        var scale: Double = 0.0

        @SerializedName("bound")
        var bound: List<BoundBean> = emptyList()

        @SerializedName("barriers")
        var barriers: List<Barrier>? = null

        class BoundBean {
            @SerializedName("lat")
            var lat: Double = 0.0

            @SerializedName("lng")
            var lng: Double = 0.0
        }

        class Barrier {
            @SerializedName("points")
            var points: List<BoundBean> = emptyList()
        }
    }
}
