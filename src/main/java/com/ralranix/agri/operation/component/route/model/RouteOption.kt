/*
 * Holds the settings of a field route as Gson-mapped public fields: speed and height, spray and
 * spread dosing, terrain following, the start and goHome legs, field transfer and a resume point.
 * Nested option classes group related settings, and each is stored as one JSON object under its
 * key. clone gives a copy whose start, goHome, spray, spread, terrain and fieldTransfer are
 * separate objects from the original's. toHashMap turns the public instance fields into a
 * name-to-value map by reflection. Route-type subclasses add their own fields and reset base
 * defaults in their init blocks.
 */
package com.ralranix.agri.operation.component.route.model

import com.google.gson.annotations.SerializedName
import com.ralranix.agri.operation.component.route.model.spread.ControlPoint
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Arrays

/**
 * Open so each route type can extend it; toHashMap reads the runtime class, so a subclass's public
 * fields appear in the map too.
 */
open class RouteOption : Cloneable {
    companion object {
        const val TERRAIN_MODE_NONE = 0
        const val TERRAIN_MODE_DSM = 2
        const val TERRAIN_MODE_RADAR = 1
        const val TERRAIN_RADAR_LEVEL_HC = 4
        const val TERRAIN_RADAR_LEVEL_HI = 3
        const val TERRAIN_RADAR_LEVEL_LO = 1
        const val TERRAIN_RADAR_LEVEL_MI = 2
        const val GUIDE_HEIGHT_MODE_0 = 0
        const val GUIDE_HEIGHT_MODE_1 = 1
        const val GUIDE_HEIGHT_MODE_2 = 2
    }

    /**
     * Starts in TERRAIN_MODE_RADAR at TERRAIN_RADAR_LEVEL_MI; SpiralRoute.Option switches mode to
     * TERRAIN_MODE_NONE.
     */
    class TerrainOption : Cloneable {
        @SerializedName("mode")
        @JvmField
        var mode = TERRAIN_MODE_RADAR
        /**
         * Transient, so Gson leaves it out of the JSON and its value is not kept across a save and
         * load.
         */
        @Transient
        @JvmField
        var radarEnabled = true
        @SerializedName("radar_level")
        @JvmField
        var radarLevel = TERRAIN_RADAR_LEVEL_MI
        @SerializedName("dsm_climb_speed")
        @JvmField
        var dsmClimbSpeed = 1.5
        @SerializedName("dsm_data_level")
        @JvmField
        var dsmDataLevel = 0

        /**
         * super.clone copies each field, and every field here is a primitive, so the copy shares
         * nothing with the original.
         */
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        override fun toString(): String {
            return StringBuilder()
                .append("(mode=").append(mode)
                .append(", radarLevel=").append(radarLevel)
                .append(", dsmClimbSpeed=").append(dsmClimbSpeed)
                .append(", dsmDataLevel=").append(dsmDataLevel)
                .append(")")
                .toString()
        }
    }

    class SprayOption : Cloneable {
        /**
         * Has no SerializedName, so Gson stores it under the key "enabled".
         */
        @JvmField
        var enabled = false
        @SerializedName("dosage")
        @JvmField
        var dosage = 0.45
        @SerializedName("atom_level")
        @JvmField
        var atomLevel = 0
        /**
         * Strings are immutable, so SprayOption.clone sharing this reference does not tie the copy
         * to the original.
         */
        @SerializedName("atom_size")
        @JvmField
        var atomSize = ""
        @SerializedName("open_all")
        @JvmField
        var openAll = false

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        override fun toString(): String {
            return StringBuilder()
                .append("(enabled=").append(enabled)
                .append(", dosage=").append(dosage)
                .append(", atomLevel=").append(atomLevel)
                .append(", atomSize=").append(atomSize)
                .append(", openAll=").append(openAll)
                .append(")")
                .toString()
        }
    }

    /**
     * enabled, dosage, pointDosage, distance and contortPoints have no SerializedName, so Gson
     * keys them by their Kotlin names.
     */
    class SpreadOption : Cloneable {
        @JvmField
        var enabled = false
        @SerializedName("granule_source")
        @JvmField
        var granuleSource = 0
        @JvmField
        var dosage: Double = 1.0
        @JvmField
        var pointDosage: Double = 1.0
        @JvmField
        var distance = 0.0
        @JvmField
        var contortPoints: List<ControlPoint> = emptyList()
        @SerializedName("granule_index")
        @JvmField
        var granuleIndex: Int = 0
        @SerializedName("granule_name")
        @JvmField
        var granuleName: String = ""
        @SerializedName("jet_volume")
        @JvmField
        var jetVolume: Double = 100.0
        @SerializedName("granule_factor")
        @JvmField
        var granuleFactor: IntArray = IntArray(4)

        /**
         * Reads only the first factor; a new option holds four zeros, so it answers false until
         * something writes a positive first factor.
         */
        fun hasCalibrated(): Boolean = granuleFactor[0] > 0

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        override fun toString(): String {
            return StringBuilder()
                .append("(enabled=").append(enabled)
                .append(", dosage=").append(dosage)
                .append(", jetVolume=").append(jetVolume)
                .append(", granuleIndex=").append(granuleIndex)
                .append(", granuleName='").append(granuleName)
                .append("', granuleSource=").append(granuleSource)
                .append(", granuleFactor=").append(Arrays.toString(granuleFactor))
                .append(")")
                .toString()
        }
    }

    /**
     * Unlike the other nested options it has no clone method.
     */
    class ContinuePointOption {
        @SerializedName("enabled")
        @JvmField
        var enabled = false
        @SerializedName("object_id")
        @JvmField
        var objectId = -1
        @SerializedName("object_point_index")
        @JvmField
        var objectPointIndex = -1
        @SerializedName("latitude")
        @JvmField
        var latitude = 0.0
        @SerializedName("longitude")
        @JvmField
        var longitude = 0.0
        @SerializedName("altitude")
        @JvmField
        var altitude = 0.0
    }

    @SerializedName("auto_obstacle_avoid")
    @JvmField
    var autoObstacleAvoid = false
    @SerializedName("version")
    @JvmField
    var version = 2
    /**
     * The waypoint a continued mission resumes at; -1 when there is none.
     */
    @SerializedName("break_point_index")
    @JvmField
    var breakPointIndex = -1
    @SerializedName("spray_open_all")
    @JvmField
    var sprayOpenAll = false
    @SerializedName("speed")
    @JvmField
    var speed = 3.0
    @SerializedName("height")
    @JvmField
    var height = 3.0
    @SerializedName("height_protection_enabled")
    @JvmField
    var heightProtectionEnabled = true
    @SerializedName("height_protection_factor")
    @JvmField
    var heightProtectionFactor = 1.0
    /**
     * sprayEnabled, sprayDosage and sprayAtomLevel sit beside the spray object; they are separate
     * fields, and nothing here keeps them in step with SprayOption.
     */
    @SerializedName("spray_enabled")
    @JvmField
    var sprayEnabled = true
    /**
     * Same default as SprayOption.dosage (0.45); changing one does not change the other.
     */
    @SerializedName("spray_dosage")
    @JvmField
    var sprayDosage = 0.45
    @SerializedName("spray_atomlevel")
    @JvmField
    var sprayAtomLevel = 5
    @SerializedName("gohome_enabled")
    @JvmField
    var goHomeEnabled = true
    @SerializedName("gohome")
    @JvmField
    var goHome = GoHomeOption()
    @SerializedName("start")
    @JvmField
    var start = StartOption()
    @SerializedName("field_transfer")
    @JvmField
    var fieldTransfer = FieldTransfer()
    /**
     * terrain, spray and spread have no SerializedName, so both Gson and toHashMap key them as
     * "terrain", "spray" and "spread".
     */
    @JvmField
    var terrain = TerrainOption()
    @JvmField
    var spray = SprayOption()
    @JvmField
    var spread = SpreadOption()
    @SerializedName("continue_point")
    @JvmField
    var continuePoint = ContinuePointOption()

    /**
     * Transient, so Gson skips it and toHashMap's modifier check leaves it out of the map.
     */
    @Transient
    @JvmField
    var writeRouteSectionInfo = false

    /**
     * super.clone copies every field and keeps the runtime class, so a SpiralRoute.Option is
     * cloned as a SpiralRoute.Option. The six nested options listed below are then replaced by
     * their own copies, so editing them on the copy leaves the original alone.
     */
    public override fun clone(): RouteOption {
        val option = super.clone() as RouteOption
        option.start = start.clone()
        option.goHome = goHome.clone()
        option.spray = spray.clone() as SprayOption
        option.spread = spread.clone() as SpreadOption
        option.terrain = terrain.clone() as TerrainOption
        option.fieldTransfer = fieldTransfer.clone()
        return option
    }

    // Maps each public instance field to its value, keyed by its serialized name or else its field name
    fun toHashMap(): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()
        // @JvmField makes each property a public field, and getFields also returns public fields
        // inherited from superclasses. The companion's const vals are static fields and are
        // dropped by the check below.
        val fields: Array<Field> = javaClass.fields
        for (field in fields) {
            if (Modifier.isTransient(field.modifiers) || Modifier.isStatic(field.modifiers)) {
                continue
            }
            // autoObstacleAvoid, for example, is keyed "auto_obstacle_avoid", while terrain has no
            // annotation and is keyed "terrain". Nested option objects go in as they are, not
            // flattened.
            val name = field.getAnnotation(SerializedName::class.java)
            if (name != null) {
                try {
                    result[name.value] = field.get(this)
                } catch (e: IllegalAccessException) {
                    // On an access failure the key is left out and the loop moves on to the next
                    // field.
                    e.printStackTrace()
                }
            } else {
                try {
                    result[field.name] = field.get(this)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }
}
