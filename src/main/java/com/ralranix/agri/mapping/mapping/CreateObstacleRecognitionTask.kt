/*
 * Submits a new cloud obstacle-recognition job for an area given as a list of points. The points
 * are closed into a JTS polygon and written out as WKT text. That text is sent with the signed-in
 * user's name and guid, and the server's reply is the task result.
 */
package com.ralranix.agri.mapping.mapping

import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.exception.XAException
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.gis.model.AiTaskRequestBean
import com.ralranix.cloud.gis.model.NewAiTaskBean
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.geo.LatLng
import com.dorravia.support.math.jts.JtsHelper

class CreateObstacleRecognitionTask(private val points: List<LatLng>) : SingleTask<NewAiTaskBean>() {

    private val xGis = CloudManager.getXGisApi()!!
    private val recognitionType = "obstacle3D"

    override fun onTaskRun(): NewAiTaskBean {
        // A polygon needs at least three corners, so fewer is rejected before any request is made.
        if (points.size < 3) {
            throw XAException(0, "无效识别边界")
        }
        val factory = JtsHelper.getGeometryFactory()
        val p = points.size
        // The array has one slot more than the points so the ring can be closed, with x holding
        // longitude and y latitude. For three points it has four coordinates.
        val coordinates = Array(p + 1) { Coordinate() }
        for (i in 0 until p) {
            coordinates[i].x = points[i].longitude
            coordinates[i].y = points[i].latitude
        }
        // JTS requires a closed ring, so the last slot holds the first coordinate itself.
        coordinates[p] = coordinates[0]
        val polygon = factory.createPolygon(coordinates)
        val extent = polygon.toText()
        return createAiTask(extent)
    }

    private fun createAiTask(extend: String): NewAiTaskBean {
        val requestBody = AiTaskRequestBean()
        val mgr = AccountManager.instance

        requestBody.userName = mgr.user.username
        requestBody.userUuid = mgr.user.guid
        requestBody.recognitionType = recognitionType
        requestBody.extent = extend

        val result = XARequest(xGis.createAITask(
                mgr.user.guid,
                requestBody
        )).execute()
        // A null response becomes ApiException 1000 instead of being returned.
        return result ?: throw ApiException(1000, "no data return")
    }
}
