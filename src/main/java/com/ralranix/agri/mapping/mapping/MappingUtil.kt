/*
 * Validation helpers for recording survey points, plus conversion of an area into DSM request
 * points. The check methods return true when the input passes and throw MappingException with an
 * error code and a localized message when it fails. Callers therefore use them as guards and catch
 * the exception rather than test the result. The checks cover RTK rover state, base-station
 * position, no-fly zones, points too close to earlier ones and sudden altitude changes.
 */
package com.ralranix.agri.mapping.mapping

import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.rover.model.RTKStatus
import com.ralranix.cloud.gis.model.DSMLocationBody
import com.ralranix.nofly.NoFly
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.util.SphericalUtil
import kotlin.math.abs

object MappingUtil {

    fun getDsmAreaPoint(points: List<ILatLng>?): List<DSMLocationBody> {
        // Null input gives an empty list. One or two points are expanded into an area by MapUtils,
        // and three or more are used as given. An empty list falls into the else branch and gives
        // an empty result.
        return if (points != null) {
            val dsmArea = when (points.size) {
                1 -> MapUtils.getPointDSMArea(points[0])
                2 -> MapUtils.getPointDSMArea(points[0], points[1])
                else -> {
                    if (points.size < 3) {
                        emptyList()
                    } else points
                }
            }
            // Each point is copied into a DSMLocationBody as latitude and longitude, keeping the
            // input order.
            val dsmAreaLine = mutableListOf<DSMLocationBody>()
            dsmArea.forEach {
                dsmAreaLine.add(DSMLocationBody(it.latitude, it.longitude))
            }
            dsmAreaLine
        } else mutableListOf()
    }

    /**
     * local dsm
     */
    fun getAltitudeFromLocalDSM(
            lat: Double,
            lng: Double,
            radius: Double = 3.0,
    ) {
    }

    fun checkRTKStatus(rtkStatus: RTKStatus): Boolean {
        // Checks run in a fixed order and the first failing one decides the error code, so a
        // disconnected rover is reported before any fix-mode or accuracy problem.
        if (rtkStatus.deviceConnectStatus <= 0) {
            throw MappingException(MappingException.ERROR_CODE_ROVER_NOT_CONNECTED, Res.getString(R.string.mapping_rover_connect_not_connected))
        }
        val deviceStatus = rtkStatus.deviceStatus
        // fix_mode values 0, 1, 2 and 4 are rejected, 4 with a different message. Any other value
        // goes on to the position checks.
        if (deviceStatus.fix_mode == 0) {
            throw MappingException(MappingException.ERROR_CODE_LOCATION_MODE_NONE, Res.getString(R.string.mapping_survey_error_low_position_accuracy))
        }
        if (deviceStatus.fix_mode == 1) {
            throw MappingException(MappingException.ERROR_CODE_LOCATION_MODE_SINGLE, Res.getString(R.string.mapping_survey_error_low_position_accuracy))
        }
        if (deviceStatus.fix_mode == 2) {
            throw MappingException(MappingException.ERROR_CODE_LOCATION_MODE_FLOAT, Res.getString(R.string.mapping_survey_error_low_position_accuracy))
        }
        if (deviceStatus.fix_mode == 4) {
            throw MappingException(MappingException.ERROR_CODE_LOCATION_MODE_FIX, Res.getString(R.string.mapping_survey_error_station))
        }
        // A position counts as missing only when both latitude and longitude are within 0.000001
        // of zero.
        if (abs(deviceStatus.latitude) < 0.000001 && abs(deviceStatus.longitude) < 0.000001) {
            throw MappingException(MappingException.ERROR_CODE_ZERO_LATLNG, Res.getString(R.string.mapping_survey_error_no_position))
        }
        if (deviceStatus.satelliteNumber < 8) {
            throw MappingException(MappingException.ERROR_CODE_LESS_SATELLITE, Res.getString(R.string.mapping_survey_error_less_satellite))
        }
        // The limits are strict: a posAccuracy of 0.099 passes and 0.1 fails, and hgtAccuracy
        // fails from 0.5 upward.
        if (deviceStatus.posAccuracy >= 0.1) {
            throw MappingException(MappingException.ERROR_CODE_LOW_POS_ACCURACY, Res.getString(R.string.mapping_survey_error_low_position_accuracy))
        }
        if (deviceStatus.hgtAccuracy >= 0.5) {
            throw MappingException(MappingException.ERROR_CODE_LOW_HGT_ACCURACY, Res.getString(R.string.mapping_survey_error_low_elevation_accuracy))
        }
        if (deviceStatus.statusCode == 805) {
            //805：基站被移动
            throw MappingException(MappingException.ERROR_CODE_STATION_BEEN_MOVED, Res.getString(R.string.mapping_survey_error_station_been_moved))
        }
        // This line is reached only when every check has passed, so the method never returns
        // false.
        return true
    }

    fun checkBaseStation(rtkStatus: RTKStatus): Boolean {
        val lat = rtkStatus.remoteStationInfo.latitude
        val lng = rtkStatus.remoteStationInfo.longitude
        val alt = rtkStatus.remoteStationInfo.altitude
        // Each coordinate of the remote station is compared to zero with MapUtils.isEqualF6, and
        // any zero value throws the same abnormal-location error.
        val altZero = MapUtils.isEqualF6(alt, 0.0)
        if (altZero) {
            throw MappingException(MappingException.ERROR_CODE_REMOTE_STATION_ABNORMAL_LOCATION, Res.getString(R.string.mapping_survey_error_station_no_position))
        }
        val latZero = MapUtils.isEqualF6(lat, 0.0)
        if (latZero) {
            throw MappingException(MappingException.ERROR_CODE_REMOTE_STATION_ABNORMAL_LOCATION, Res.getString(R.string.mapping_survey_error_station_no_position))
        }
        val lngZero = MapUtils.isEqualF6(lng, 0.0)
        if (lngZero) {
            throw MappingException(MappingException.ERROR_CODE_REMOTE_STATION_ABNORMAL_LOCATION, Res.getString(R.string.mapping_survey_error_station_no_position))
        }
        // Every zero case has already thrown, so this expression is always true here.
        return !altZero && !latZero && !lngZero
    }

    fun isInNoFlyArea(latitude: Double, longitude: Double): Boolean {
        val noFlyMgr = NoFly.getManager()
        // The current user's guid is set as the whitelist id before the point is checked.
        noFlyMgr.whitelistAccessId = AccountManager.instance.user.guid
        val result = noFlyMgr.checkPoint(latitude, longitude)
        if (!result.safe) {
            throw MappingException(MappingException.ERROR_CODE_NO_FLY_ZOOM, Res.getString(R.string.mapping_survey_error_forbidden_zone))
        }
        return true
    }

    fun checkRepeatPoint(point: ILatLng, points: List<RecordPoint>?): Boolean {
        // A null or empty history leaves nothing to compare, so the point passes.
        if (points.isNullOrEmpty()) return true
        points.forEach {
            // The new point is compared with every recorded point, not only the last, and any
            // distance below 0.3 throws.
            if (SphericalUtil.computeDistanceBetween(it, point) < 0.3) {
                throw MappingException(MappingException.ERROR_CODE_REPEAT_POINT, Res.getString(R.string.mapping_survey_error_too_close_to_last_point_voice))
            }
        }
        return true
    }

    //检查高度突变
    fun checkAltDrop(boundaryPoints: List<RecordPoint>?, alt: Double): Boolean {
        // Null and empty lists give different results: null returns false and empty returns true.
        if (boundaryPoints == null) return false
        if (boundaryPoints.isNullOrEmpty()) return true
        val p = boundaryPoints[boundaryPoints.size - 1]
        // Only the last recorded point is compared. With a last altitude of 10.0, an alt of 13.0
        // passes and 13.5 throws.
        if (abs(alt - p.altitude) > 3) {
            throw MappingException(MappingException.ERROR_CODE_ALT_DROP, Res.getString(R.string.mapping_survey_error_altitude_abnormal))
        }
        return true
    }
}
