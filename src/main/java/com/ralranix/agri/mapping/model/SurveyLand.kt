/*
 * Models one surveyed land parcel as a mutable object graph: identity, timing and status fields,
 * lists of boundaries, records, obstacles, no-spray areas, markers, reference lines and cross
 * points, plus spray settings in Extends. New parcels come from newInstance, which passes a random
 * UUID that becomes fieldGuid and stamps creation and modification times in seconds. Every shape
 * class pairs a point list with its own extends object for derived values such as area, and each
 * boundary also owns its split regions and split lines. These classes only store values; none
 * computes area, length or distances.
 */
package com.ralranix.agri.mapping.model

import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import java.util.UUID

class SurveyLand(uid: String) {

    companion object {

        const val VERSION = 4
        /**
         * These seed a new Extends: the spray width and the three boundary safety distances.
         */
        const val SPRAY_WIDTH = 3.0
        const val BOUND_SAFE_DISTANCE = 1.5
        const val OBSTACLE_BOUND_SAFE_DISTANCE = 1.5
        const val NOSPRAY_BOUND_SAFE_DISTANCE = 1.5

        fun newInstance(
            name: String,
            userUid: String,
            landType: LandEnum,
            landSource: LandSourceEnum
        ): SurveyLand {
            // The constructor copies this value into fieldGuid, so each new parcel gets a fresh
            // identifier.
            val uid = UUID.randomUUID().toString()
            return SurveyLand(uid).apply {
                version = VERSION
                this.name = name
                // Epoch seconds, truncated, so 12345 ms becomes 12; the two clock reads are
                // separate, so modifyAt can exceed createAt by one.
                createAt = System.currentTimeMillis() / 1000
                modifyAt = System.currentTimeMillis() / 1000
                this.userUid = userUid
                type = landType.type
                source = landSource.type
                status = LandStatusEnum.INIT.type
                boundsAreaSize = 0.0
            }
        }

    }

    var id: Long = 0
    var version: Int = VERSION
    var containerFieldId: Long = -1
    var containerFieldGuid: String = ""
    var fieldId: Long = -1
    var fieldGuid: String = uid
    var createAt: Long = 0
    var modifyAt: Long = 0
    var name: String = ""
    var userUid: String = ""

    val tags = mutableListOf<String>()

    var type: Int = LandEnum.STANDER.type
    var boundsAreaSize: Double = 0.0
    var status: Int = LandStatusEnum.INIT.type
    var source: Int = LandSourceEnum.RTK.type

    val bounds = mutableListOf<Bound>()
    val records = mutableListOf<Record>()
    val obstacles = mutableListOf<Obstacle>()
    val nosprays = mutableListOf<NoSpray>()
    val markers = mutableListOf<Marker>()
    val referenceLines = mutableListOf<RefLine>()
    val boundCrossPoints = mutableListOf<CrossPoint>()

    /**
     * Both are val, so these instances are created with the parcel and never replaced.
     */
    val historyPoint = HistoryPoint()

    val extends = Extends()

    class Extends {
        var sprayWidth: Double = SPRAY_WIDTH
        var isSprayWidthSelfAdjust: Boolean = false

        // Points to the package-level DirectLine type, not the DirectLine nested in SplitRegion.
        var directLine: com.ralranix.agri.mapping.model.DirectLine? = null

        var boundSafeDistance: Double = BOUND_SAFE_DISTANCE
        var obstacleBoundSafeDistance: Double = OBSTACLE_BOUND_SAFE_DISTANCE
        var noSprayBoundSafeDistance: Double = NOSPRAY_BOUND_SAFE_DISTANCE
    }

    class Bound {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<RecordPoint>()
        val extends = BoundExtends()
    }

    class BoundExtends {
        var areaSize: Double = 0.0
        val splitRegions = mutableListOf<SplitRegion>()
        val splitLines = mutableListOf<SplitLine>()
    }

    class Record {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<RecordPoint>()
        val extends = RecordExtends()
    }

    class RecordExtends {
        var areaSize: Double = 0.0
        var length: Double = 0.0

        var radius: Double = 0.0
        var radiusOffset: Double = 0.0
        val center = Center()
    }

    class Center {
        var lat = 0.0
        var lng = 0.0
        var alt: Double = 0.0
    }


    class Obstacle {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<RecordPoint>()
        val extends = ObstacleExtends()
    }

    class ObstacleExtends {
        var areaSize: Double = 0.0
    }


    class NoSpray {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<RecordPoint>()
        val extends = NoSprayExtends()
    }

    class NoSprayExtends {
        var areaSize: Double = 0.0
    }

    class Marker {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<RecordPoint>()
        val extends = MarkerExtends()
    }

    /**
     * Has no members; it keeps Marker in the same points-plus-extends shape as the other shapes.
     */
    class MarkerExtends

    /**
     * Ids here are Int while the other shapes use Long, and points are RefPoint instead of
     * RecordPoint.
     */
    class RefLine {
        var id: Int = 0
        var type: Int = 0
        val points = mutableListOf<RefPoint>()
    }

}
