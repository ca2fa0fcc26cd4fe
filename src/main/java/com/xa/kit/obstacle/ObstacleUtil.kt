/*
 * Helpers around the obstacle database. A bounding box is built by offsetting a SimpleProjection
 * centred on the point to the corners (-span, -span) and (+span, +span). queryByHalfSpan passes
 * that box to the region query, while calculateRegion returns the same four bounds in the order
 * queryByRegion takes them. The file also measures great-circle distance and inserts a batch of
 * obstacles inside one transaction.
 */
package com.xa.kit.obstacle

import com.xa.kit.obstacle.database.ObstacleDB
import com.xa.kit.obstacle.database.entity.ObstacleData
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

class ObstacleUtil {
    companion object {
        fun queryByHalfSpan(lat: Double, lng: Double, halfSpan: Double): List<ObstacleData> {
            val obj = SimpleProjection(lat, lng)

            val swPoint = obj.Point2GeoPoint(-1 * halfSpan, -1 * halfSpan)
            val nePoint = obj.Point2GeoPoint(halfSpan, halfSpan)

            val dao = ObstacleDB.getDataBase().obstacle()
            // Bounds are passed as the sw latitude, the ne latitude, the sw longitude and the ne
            // longitude, matching the corners computed above.
            val results: List<ObstacleData> = dao.queryByRegion(
                swPoint.latitude, nePoint.latitude,
                swPoint.longitude, nePoint.longitude
            )

            return results;
        }

        fun calculateRegion(lat: Double, lng: Double, range: Double): List<Double> {
            val obj = SimpleProjection(lat, lng)

            val swPoint = obj.Point2GeoPoint(-1 * range, -1 * range)
            val nePoint = obj.Point2GeoPoint(range, range)

            return arrayListOf(
                swPoint.latitude,
                nePoint.latitude,
                swPoint.longitude,
                nePoint.longitude
            );
        }

        fun calculateDistance(
            origin: LatLng, destination: LatLng
        ): Double {
            return calculateDistance(
                origin.latitude, origin.longitude,
                destination.latitude, destination.longitude
            );
        }

        fun calculateDistance(
            originLat: Double, originLng: Double,
            destinationLat: Double, destinationLng: Double
        ): Double {

            // Degrees are converted to radians here because the trigonometric functions below work
            // in radians.
            val radLat1 = originLat * Math.PI / 180
            val radLat2 = destinationLat * Math.PI / 180
            val delta_lat = radLat1 - radLat2
            val delta_lng = originLng * Math.PI / 180 - destinationLng * Math.PI / 180

            // Haversine central angle, then scaled by the 6378137 m radius. Two points on the
            // equator one degree of longitude apart give an angle of π/180 ≈ 0.0174533, so the
            // result is 111319.4908 m.
            val distance = 2 * asin(
                sqrt(
                    sin(delta_lat / 2).pow(2) +
                            cos(radLat1) * cos(radLat2) *
                            sin(delta_lng / 2).pow(2)
                )
            )

            // Haversine distance in meters, rounded to 4 decimal places
            return (distance * 6378137.0 * 10000).roundToLong() / 10000.0
        }

        fun insert(obstacleList: List<ObstacleData>) {
            // The list must be non-empty, or indexing throws. The first element's source_id is
            // used for the whole batch.
            val source_id = obstacleList[0].source_id

            val db = ObstacleDB.getDataBase();
            // runInTransaction makes every write done by the runnable belong to one database
            // transaction.
            db.runInTransaction(ObstacleInsertRunnable(db, source_id, obstacleList))
        }
    }
}
