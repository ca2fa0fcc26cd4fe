/*
 * Holds the serialized return-home settings: the chosen home, its point, flight height and speed,
 * terrain following, guide points with their height mode, and obstacle avoidance. The defaults are
 * 3.0 for height and speed, avoidance on, and height mode 0. clone copies the guide-point list so
 * that it can be edited separately, and the transient dirty flag is kept out of the JSON.
 */
package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.dorravia.support.geo.LatLng

class GoHomeOption : Cloneable {

    @Transient
    var dirty = false

    @SerializedName("index")
    @JvmField
    var index = 0

    @SerializedName("home_name")
    @JvmField
    var homeName: String? = null

    @SerializedName("home_point")
    @JvmField
    var homePoint: LatLng = LatLng()

    @SerializedName("height")
    @JvmField
    var height = 3.0

    @SerializedName("speed")
    @JvmField
    var speed = 3.0

    @SerializedName("terrain_enabled")
    @JvmField
    var terrainEnabled = false

    @SerializedName("guide_points")
    @JvmField
    var guidePoints: MutableList<LatLng> = mutableListOf()

    @SerializedName("guide_height_mode")
    @JvmField
    var guideHeightMode = GUIDE_HEIGHT_MODE_0

    @SerializedName("auto_obstacle_avoid")
    @JvmField
    var autoObstacleAvoid = true

    val isGuideEnabled: Boolean
        get() = guidePoints.size > 0

    /**
     * homeName becomes an empty string rather than null, and homePoint is left unchanged.
     */
    fun resetHome() {
        index = 0
        homeName = ""
    }

    override public fun clone(): GoHomeOption {
        // The guide-point list is copied, but homePoint and the LatLng elements are the same
        // objects in both copies.
        val option = super.clone() as GoHomeOption
        option.guidePoints = ArrayList(guidePoints)
        return option
    }

    override fun toString(): String {
        // Includes the transient dirty flag, so the string shows state that serialization drops.
        return "(dirty=$dirty, index=$index, homeName=$homeName, homePoint=$homePoint, height=$height, speed=$speed, terrainEnabled=$terrainEnabled, guidePoints=$guidePoints, guideHeightMode=$guideHeightMode, autoObstacleAvoid=$autoObstacleAvoid)"
    }

    companion object {
        const val GUIDE_HEIGHT_MODE_0 = 0
        const val GUIDE_HEIGHT_MODE_1 = 1
    }

}
