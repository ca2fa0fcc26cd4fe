/*
 * Validates a candidate survey point and the receiver state before the point is recorded. Each
 * check either returns true or throws its own exception type, so callers tell failures apart by
 * catching specific exceptions. checkBaseStationValid is the exception: it returns false instead
 * of throwing. checkRTKStatus reads the shared DeviceDataRepo singleton. isInNoFlyArea writes the
 * current user's guid into the shared NoFly manager before querying it. The object holds no state
 * of its own, and the checks may be called in any order.
 */
package com.ralranix.agri.mapping.mapping

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.exception.AltitudeAbnormalException
import com.ralranix.agri.mapping.mapping.exception.FixRTKModeException
import com.ralranix.agri.mapping.mapping.exception.FloatRTKModeException
import com.ralranix.agri.mapping.mapping.exception.ForbiddenZoneException
import com.ralranix.agri.mapping.mapping.exception.LessSatelliteNumException
import com.ralranix.agri.mapping.mapping.exception.LowHgtAccuracyException
import com.ralranix.agri.mapping.mapping.exception.LowPosAccuracyException
import com.ralranix.agri.mapping.mapping.exception.NoneRTKModeException
import com.ralranix.agri.mapping.mapping.exception.RTKNotConnectException
import com.ralranix.agri.mapping.mapping.exception.RepeatMappingException
import com.ralranix.agri.mapping.mapping.exception.SingleRTKModeException
import com.ralranix.agri.mapping.mapping.exception.StationBeenMovedException
import com.ralranix.agri.mapping.mapping.exception.ZeroLatLngException
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.RTKStatus
import com.ralranix.nofly.NoFly
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.util.SphericalUtil
import kotlin.math.abs

object SurveyUtils {

    /**
     * Returns false when any of the remote station's altitude, latitude or longitude matches 0.0
     * under MapUtils.isEqualF6. A station at altitude 0 is therefore rejected even if its
     * coordinates are real.
     */
    fun checkBaseStationValid(rtkStatus: RTKStatus): Boolean {
        val remoteLat = rtkStatus.remoteStationInfo.latitude
        val remoteLng = rtkStatus.remoteStationInfo.longitude
        val remoteAlt = rtkStatus.remoteStationInfo.altitude

        return !(MapUtils.isEqualF6(remoteAlt, 0.0)
                || MapUtils.isEqualF6(remoteLat, 0.0)
                || MapUtils.isEqualF6(remoteLng, 0.0))
    }
    
    /**
     * Checks run in a fixed order and the first failure throws, so true is returned only when
     * every check passes.
     */
    fun checkRTKStatus(): Boolean {
        val xaDeviceStatusEventData = DeviceDataRepo.instance.rtkStatusData
        // Any connect status above 0 counts as connected; 0 or a negative value throws
        // RTKNotConnectException.
        if(xaDeviceStatusEventData.deviceConnectStatus > 0) {
            val rtkStatus = xaDeviceStatusEventData.deviceStatus
            // Only fix modes 0, 1, 2 and 4 are rejected, and there is no else branch, so any other
            // value, such as 3, goes on to the remaining checks.
            when (rtkStatus.fix_mode) {
                0 ->  throw NoneRTKModeException(
                    "none rtk mode is not allowed"
                )
                1 ->  throw SingleRTKModeException(
                    "single rtk mode is not enough"
                )
                2 ->  throw FloatRTKModeException(
                    "float rtk mode is not enough"
                )
                4 -> throw FixRTKModeException(
                    "fix rtk mode is not allowed"
                )
            }
            // Both coordinates must be near zero to reject; for example lat 0.0000005 with lng
            // 30.1 passes.
            if(abs(rtkStatus.latitude) < 0.000001 && abs(rtkStatus.longitude) < 0.000001) {
                throw ZeroLatLngException(
                    "zero not a good location"
                )
            }

            // With 7 satellites this throws, while 8 passes.
            if(rtkStatus.satelliteNumber < 8) {
                throw LessSatelliteNumException(
                    "need more satellites"
                )
            }

            // The limit is strict, so an accuracy of exactly 0.1 is rejected.
            if(rtkStatus.posAccuracy >= 0.1) {
                throw LowPosAccuracyException(
                    "need high position accuracy"
                )
            }

            // Likewise, a height accuracy of exactly 0.5 is rejected.
            if(rtkStatus.hgtAccuracy >= 0.5) {
                throw LowHgtAccuracyException(
                    "need high vertical accuracy"
                )
            }

            // Only status code 805 is treated here; other status codes pass.
            if(rtkStatus.statusCode == 805) {
                throw StationBeenMovedException(
                    "Station has been moved"
                )
            }
        }else{
            throw RTKNotConnectException(
                "please onConnect a Rover"
            )
        }

        return true
    }

    /**
     * 在禁飞区内不允许测绘
     */
    fun isInNoFlyArea(rtkLatitude: Double, rtkLongitude: Double): Boolean {
        val noFlyManager = NoFly.getManager()

        // The whitelist id is set on the shared manager on every call, so the check reflects the
        // currently signed-in user.
        noFlyManager.whitelistAccessId =  AccountManager.instance.user.guid
        var noFlyCheckResult = noFlyManager.checkPoint(rtkLatitude, rtkLongitude)

        // Never returns false: an unsafe point throws, and any other point returns true.
        if (!noFlyCheckResult.safe) {
            throw ForbiddenZoneException(
                "forbidden zone not allowed to mapping"
            )
        }

        return true
    }

    /**
     * 当前点与已有点之间的距离是否过近（小于0.3米）
     */
    fun checkPointStatus(point: ILatLng, points: List<RecordPoint>): Boolean {
        // An empty list returns early; the loop below would also return true.
        if(points.isEmpty()) {
            return true
        }

        // Every recorded point is compared, not only the last one; for example, a point 0.25 from
        // the first recorded point throws even if it is far from the latest.
        for(ele in points) {
            if(SphericalUtil.computeDistanceBetween(ele, point) < 0.3) {
                throw RepeatMappingException(
                    "too close to the last point"
                )
            }
        }

        return true
    }

    /**
     * 判断当前高度与最后一个边界点的高度差是否过大
     */
    fun checkAltitudeLegalNew(boundaryPoints: List<RecordPoint>?, alt: Double): Boolean {
        // A null list returns false without throwing, while an empty list returns true.
        if (boundaryPoints == null) return false

        // Only the last boundary point is compared. With a last altitude of 10.0, an alt of 11.6
        // gives 1.6 and throws, while 11.5 passes.
        if(boundaryPoints.isNotEmpty() && abs(alt - boundaryPoints[boundaryPoints.size-1].altitude) > 1.5) {
            throw AltitudeAbnormalException("alt is abnormal")
        }

        return true;
    }
}
