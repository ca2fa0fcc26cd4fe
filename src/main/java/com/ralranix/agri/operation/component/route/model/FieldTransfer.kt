/*
 * Holds the serialized settings for moving between fields. The top level has height, speed and a
 * terrain flag, plus a list of per-leg Options, each with guide points, a height mode and the ids
 * of the fields it joins. Both levels implement clone so that a copy gets its own list. The
 * transient dirty flag stays out of the JSON.
 */
package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.dorravia.support.geo.LatLng

class FieldTransfer : Cloneable {

    @Transient
    var dirty: Boolean = false

    @SerializedName("terrain_enabled")
    @JvmField
    var terrainEnabled: Boolean = false

    @SerializedName("height")
    @JvmField
    var height: Double = 3.0

    @SerializedName("speed")
    @JvmField
    var speed: Double = 3.0

    @SerializedName("options")
    @JvmField
    var options: MutableList<Option> = mutableListOf()

    /**
     * Only the list is new; the Option objects in it are shared, so editing one through the clone
     * also changes the original. Call Option.clone on each element when the legs must be
     * independent.
     */
    public override fun clone(): FieldTransfer {
        val data: FieldTransfer = super.clone() as FieldTransfer
        data.options = ArrayList(options)
        return data
    }

    class Option : Cloneable {

        @SerializedName("points")
        @JvmField
        var guidePoints: MutableList<LatLng> = mutableListOf<LatLng>()

        @SerializedName("terrain_enabled")
        @JvmField
        var terrainEnabled: Boolean = false

        //安全高度
        @SerializedName("height")
        @JvmField
        var height: Double = 3.0

        //速度
        @SerializedName("speed")
        @JvmField
        var speed: Double = 3.0

        //安全高度模式
        @SerializedName("guide_height_mode")
        @JvmField
        var guideHeightMode: Int = 0

        /**
         * The two field ids have no SerializedName, so Gson writes them under their Kotlin names.
         */
        var fromFieldId: Long = 0

        var toFieldId: Long = 0

        /**
         * True as soon as there is one guide point.
         */
        val isGuideEnabled: Boolean
            get() = guidePoints.size > 0


        public override fun clone(): Option {
            val option = super.clone() as Option
            option.guidePoints = ArrayList(guidePoints)
            return option
        }

    }
}
