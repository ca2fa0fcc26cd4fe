/*
 * Defines the land record used by operation code and builds it from a stored LandEntity. Scalar
 * columns are copied directly, while safe distances, geometry and route records come from the
 * entity's JSON content parsed into a LandBean. The companion also holds the land-type constants
 * that routeType maps to route types. It also holds one shared, lock-guarded map of per-land
 * progress keyed by land id string.
 */
package com.ralranix.agri.operation.base.interfaces.land

import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.model.BoundImpl
import com.ralranix.agri.operation.base.model.HomePointImpl
import com.ralranix.agri.operation.base.model.LandImpl
import com.ralranix.agri.operation.base.model.LandProgressImpl
import com.ralranix.agri.operation.base.model.MarkerImpl
import com.ralranix.agri.operation.base.model.NoSprayImpl
import com.ralranix.agri.operation.base.model.ObstacleImpl
import com.ralranix.agri.operation.base.model.PointsImpl
import com.ralranix.agri.operation.base.model.ResLineImpl
import com.ralranix.agri.operation.base.model.SpiralPointImpl
import com.ralranix.agri.operation.base.model.VectorSectionImpl
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.agri.model.LandBean
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * desc   : Land Interface
 */
interface ILand {

    // land type -> route type: standard 1, spiral 4, vector 8
    val routeType: Int
        get() {
            // Any type other than the three LAND_ constants, such as 0 or 5, gives 0 instead of a
            // route type.
            return when (type) {
                LAND_STANDARD -> Route.TYPE_STANDARD
                LAND_SPIRAL -> Route.TYPE_SPIRAL
                LAND_VECTOR -> Route.TYPE_VECTOR
                else -> 0
            }
        }

    var id: Long
    var guid: String

    var field_id: Long
    var field_guid: String

    var name: String
    var area: Double
    var source: Int
    var type: Int
    var contractId: Long
    var contractUid: String
    /**
     * 喷幅
     */
    var sprayWidth: Double
    /**
     * 外边界避障距离
     */
    var boundSafeDistance: Double
    /**
     * 障碍物边界避障距离障碍物
     */
    var barrierSafeDistance: Double
    /**
     * 禁喷边界避障距离
     */
    var unSpraySafeDistance: Double

    var bounds: List<IBound>
    var points: List<IPoints>
    var obstacles: List<IObstacle>
    var nospray: List<INoSpray>
    var markers: List<IMarker>
    var homepoints: List<IHomePoint>
    var refLine: List<IRefLine>
    val progress: ILandProgress
    var spiralPoints: List<ISpiralPoint>
    var vectorSection: List<IVectorSection>

    /**
     * from() sets this from update_microts only after the JSON parses, so a land with null or
     * unreadable content keeps whatever LandImpl starts with.
     */
    var landRevison: Long
    /**
     * from() sets this to true only after every list below is built; on any failure it stays at
     * LandImpl's initial value.
     */
    var dataIntegrity: Boolean

    companion object {
        /**
         * Values of type; routeType maps each one to its Route constant.
         */
        const val LAND_STANDARD = 1
        const val LAND_SPIRAL = 2
        const val LAND_VECTOR = 3

        fun from(data: LandEntity): ILand {
            val land: LandImpl = LandImpl()
            land.id = data.id
            land.guid = data.guid
            land.field_id = data.field_id
            land.field_guid = data.field_guid
            land.name = data.name
            land.area = data.bound_area_size
            land.source = data.source
            land.contractId = data.contract_id
            land.contractUid = data.contract_uid
            land.type = data.type
            // Failures in this block are printed and swallowed, whether from null content, bad
            // JSON or a failing create call. from() then still returns the land with the scalar
            // fields above and whatever was set before the failure.
            try {
                val json = data.content
                    ?: throw NullPointerException("Land content is null")

                val agriLand = JsonUtils.jsonToBean(json, LandBean::class.java)
                land.landRevison = data.update_microts
                land.sprayWidth = agriLand.extends.spray_width
                land.boundSafeDistance = agriLand.extends.bound_safe_distance
                land.unSpraySafeDistance = agriLand.extends.noSpray_bound_safe_distance
                land.barrierSafeDistance = agriLand.extends.obstacle_bound_safe_distance
                land.bounds = BoundImpl.create(agriLand.bounds)
                // bounds and points are both built from the same bounds array. In the same way,
                // markers and homepoints share markers, and spiralPoints and vectorSection share
                // records.
                land.points = PointsImpl.create(agriLand.bounds)
                land.obstacles = ObstacleImpl.create(agriLand.obstacles)
                land.nospray = NoSprayImpl.create(agriLand.nosprays)
                land.markers = MarkerImpl.create(agriLand.markers)
                land.homepoints = HomePointImpl.create(agriLand.markers)
                land.refLine = ResLineImpl.create(agriLand.extends.reference_lines)
                land.spiralPoints = SpiralPointImpl.create(agriLand.records)
                land.vectorSection = VectorSectionImpl.create(agriLand.records)
                land.dataIntegrity = true
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return land
        }

        /**
         * Caches one ILandProgress per land id string, with writes taken under the write lock.
         */
        class LandProgressHelper {
            private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()
            private val hash: HashMap<String, ILandProgress> = HashMap()
            fun put(landId: String, progress: ILandProgress) {
                lock.write { hash[landId] = progress }
            }

            @Synchronized
            operator fun get(landId: String): ILandProgress {
                // A hit returns the stored progress under the read lock, and @Synchronized also
                // serializes every get call on this helper.
                lock.read {
                    var progress = hash[landId]
                    progress?.let { return it }
                    progress = LandProgressImpl()
                    put(landId, progress)
                    return progress
                }
            }

            /**
             * Drops every cached progress under the write lock.
             */
            fun clear() = lock.write { hash.clear() }
        }

        /**
         * One helper shared by all callers as ILand.progress; it is separate from each land's own
         * progress property.
         */
        val progress = LandProgressHelper()

    }

}
