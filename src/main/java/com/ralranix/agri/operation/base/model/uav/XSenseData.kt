/*
 * Keeps the latest state reported by an obstacle-sensing unit. Three update overloads fill it,
 * each copying fields from a different decoded message, and each returns early on null without
 * touching anything. The obstacle-message overload also turns grid cells into geographic points
 * and appends them to obstacles. It records the grid origin in obstacleBasePoint and the reported
 * resolution in OA_Resolution. All state lives in public mutable fields, so readers see whatever
 * the most recent update call wrote.
 */
package com.ralranix.agri.operation.base.model.uav

import android.util.Log

import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.util.DataUpdateState
import com.ralranix.agri.operation.session.protocol.fc.model.SlamDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInfo
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseObstacleResult
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection

class XSenseData {
    inner class PlanPathInfo {
        var timestamp = 0L
        var number = 0L
        var pathPageCount = 0
        var pathPageRead = 0
        var points = mutableListOf<LatLngAlt>()
        var updateState = DataUpdateState(2000L)
    }

    fun update(result: SlamDataResult?) {
        if (result == null) return
        deviceType = result.OAVersion
        foundObstacle = result.ObstacleFlag == 1
        deviceStatus = result.DeviceStatus
        temperature = result.Temperature
        // The raw distance is divided by ten and then the configured offset is subtracted; for
        // example a raw 125 gives 12.5 minus XSENSE_DISTANCE_OFFSET.
        obstacleDistance = result.ObstacleDistance / 10.0 - AppProfileConst.XSENSE_DISTANCE_OFFSET
    }

    fun update(result: XSenseInfo?) {
        if (result == null) return
        OaOpenStatus = result.OaOpenStatus
        Light_PWM = result.Light_PWM
        FanOpenStatus = result.FanOpenStatus
        SensitivityMode = result.SensitivityMode
        ErrorCode = result.ErrorCode
        BootVersion = result.BootVersion
    }

    fun update(data: XSenseObstacleResult?) {
        if (data == null) return
        Log.d("DEBUG", data.toString())
        // Returning here also keeps a zero Width out of the modulo and division below, and leaves
        // every field as it was.
        if (data.Width == 0 || data.Height == 0) {
            Log.w("DEBUG", "wrong w or h, rows=${data.Width}, height=${data.Height}")
            return
        }

        // coordinates are sent in units of 1e-7 degrees
        val base = LatLng(data.Latitude * 1e-7, data.Longitude * 1e-7)

        // Cells are placed in the projection's plane: the origin is projected once, each cell's
        // column and row are added to it, and the sum is projected back to a geographic point.
        val pj = SimpleProjection(base)
        val basePoint = pj.GeoPoint2Point(base)
        obstacleBasePoint.latitude = base.latitude
        obstacleBasePoint.longitude = base.longitude

        // One Point is reused for the whole loop; its x and y are overwritten for every cell.
        val p = Point()
        OA_Resolution = data.Resolution

        for (i in data.Cells.indices) {
            val cell = data.Cells[i]
            // cell index is row-major within a grid of data.Width columns
            val pointX = cell.CellIndex % data.Width
            val pointY = cell.CellIndex / data.Width
            Log.d("DEBUG", "add cell x=$pointX, y=$pointY")
            p.x = basePoint.x + pointX
            p.y = basePoint.y + pointY
            val onePoint = pj.Point2GeoPoint(p)
            // Points are appended, and nothing in this class clears the list, so cells from
            // successive messages accumulate.
            obstacles.add(onePoint)
        }
    }

    var deviceType: Int = 0
    var temperature: Int = 0
    var deviceStatus: Int = 0
    var BootVersion: Long = 0
    var foundObstacle: Boolean = false
    var obstacleDistance = 0.0
    var obstacleAvoidEnabled: Int = 0
    var exist: Boolean = false
    var updateTime: Long = 0
    var SensitivityMode = 0
    var OaOpenStatus = 0
    var Light_PWM = 0
    var FanOpenStatus = 0
    var ErrorCode = 0
    var obstacleBasePoint: ILatLng = LatLng()
    var obstacles: MutableList<ILatLng> = mutableListOf<ILatLng>()
    var planPathInfo: PlanPathInfo = PlanPathInfo()
    var OA_Resolution: Int = 1
}
