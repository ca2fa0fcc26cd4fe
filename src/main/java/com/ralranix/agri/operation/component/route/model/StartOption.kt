/*
 * Settings for the start leg of a route: height, speed, a terrain flag, guide points with a guide
 * height mode, and obstacle avoidance. RouteOption holds one as start and copies it through this
 * clone.
 */
package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.dorravia.support.geo.LatLng

class StartOption : Cloneable {
    companion object {
        const val GUIDE_HEIGHT_MODE_0 = 0
        const val GUIDE_HEIGHT_MODE_1 = 1
    }

    /**
     * Transient, so Gson neither saves nor restores it; nothing in this class sets it.
     */
    @Transient
    var dirty = false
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
    var guidePoints = mutableListOf<LatLng>()
    @SerializedName("guide_height_mode")
    @JvmField
    var guideHeightMode = StartOption.GUIDE_HEIGHT_MODE_0
    @SerializedName("auto_obstacle_avoid")
    @JvmField
    var autoObstacleAvoid: Boolean = true

    /**
     * True once at least one guide point exists.
     */
    fun isGuideEnabled(): Boolean = guidePoints.size > 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): StartOption {
        val option = super.clone() as StartOption
        // Copies the list so points added to or removed from the copy leave the original alone.
        // The LatLng elements themselves are shared.
        option.guidePoints = ArrayList(guidePoints)
        return option
    }

    override fun toString(): String {
        return StringBuilder()
            .append("(dirty=").append(dirty)
            .append(", height=").append(height)
            .append(", speed=").append(speed)
            .append(", terrainEnabled=").append(terrainEnabled)
            .append(", guidePoints=").append(guidePoints)
            .append(", guideHeightMode=").append(guideHeightMode)
            .append(", autoObstacleAvoid=").append(autoObstacleAvoid)
            .append(")")
            .toString()
    }
}
