/*
 * Crops a gridded spray prescription to the bounding box of a route's waypoints, padded by one
 * grid step, and produces an upload header plus a flattened weight array. generator projects the
 * prescription origin and the route's corner points with a local SimpleProjection centred on that
 * origin. It turns the padded corners into clamped row and column ranges, stores a
 * SprayPrescriptionBaseData header, and then fills the weights scaled to 0..10. Results are kept
 * in fields rather than returned, so callers run generator first and then read the getters.
 * clearGenerator resets the fields between runs.
 */
package com.ralranix.agri.operation.component.route.prescription

import android.util.Log
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayPrescriptionBaseData
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.usage.MaxSprayPrescriptionUsage
import com.ralranix.agri.prescription.usage.MinSprayPrescriptionUsage
import com.ralranix.agri.prescription.usage.PrescriptionUsage
import com.ralranix.agri.prescription.util.WebMercatorTransform
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

class PrscriptionGeneratorRouterTools {

    /**
     * Gates the Up_Prescription debug logging in generator, including one line per cropped row; it
     * defaults to on.
     */
    var DEBUG = true

    /**
     * Header for the last cropped grid: corner position, size, scaled resolution and cell count.
     * generator assigns it before the weight array is filled.
     */
    private var sprayPrescriptionBaseData: SprayPrescriptionBaseData? = null
    /**
     * Row-major weights of the last cropped grid, each 0..10; it is assigned only at the very end
     * of generator.
     */
    private var weightdata: IntArray? = null
    private var drawData: PrescriptionUploadDebugOverLay.DrawBean ? = null

    fun getSprayPrescriptionBaseData(): SprayPrescriptionBaseData? {
        return sprayPrescriptionBaseData
    }

    fun getWeightsData(): IntArray? {
        return weightdata
    }

    fun getDrawData(): PrescriptionUploadDebugOverLay.DrawBean? {
        return drawData
    }

    /**
     * True only when weights exist and the cropped grid holds fewer than 4980 cells; a null array
     * counts as not successful.
     */
    fun getWeightsDataSuccessStatus(): Boolean {
        return weightdata != null && weightdata!!.size < 4980
    }

    /**
     * Sets every result back to null, so the getters report nothing until generator runs again.
     */
    fun clearGenerator() {
        sprayPrescriptionBaseData = null
        weightdata = null
        drawData = null

    }

    /**
     * The base data is published before the weight loop starts, so both getters should be read
     * only after this call returns.
     */
    fun generator(
        orginPrescriptionData: PrescriptionBean,
        wayPoints: List<WayPoint>, usage: PrescriptionUsage?
    ) {
        // Distances in this projection are compared directly with resolution below. Row 0 and
        // column 0 of the grid start at the origin; columns count east along x and rows count
        // south along decreasing y.
        val orgin = SimpleProjection(
            orginPrescriptionData.originLat,
            orginPrescriptionData.originLng
        )
        val originPxl = orgin.GeoPoint2Point(LatLng(orginPrescriptionData.originLat, orginPrescriptionData.originLng))
        Log.d("Up_Prescription", "spLat:" + orginPrescriptionData.originLat + ",spLng:" + orginPrescriptionData.originLng)
        var y1 = 0.0
        var y2 = 0.0
        var x1 = 0.0
        var x2 = 0.0
        wayPoints.forEachIndexed { i, wayPoint ->
            Log.d("Up_Prescription",
                "lat:" + wayPoint.lat + ",lng:" + wayPoint.lng
            )
            val pxl = orgin.GeoPoint2Point(wayPoint)
            var temY = pxl.y.times(-1)
            if (i == 0) {
                y1 = temY
                y2 = y1
                x1 = pxl.x
                x2 = x1
            } else {
                y1 = Math.min(y1, temY)
                y2 = Math.max(y2, temY)
                x1 = Math.min(x1, pxl.x)
                x2 = Math.max(x2, pxl.x)
            }
        }

        // The route's geographic extent; its north-west and south-east corners become the crop
        // window.
        val wayRouterMaxMix = LatLngBounds.fromPoints(wayPoints)

        val upMinLatLngNorth = wayRouterMaxMix!!.getActualNorth()
        val upMinLatLngWest = wayRouterMaxMix.getLonWest()
        val upMaxLatLngSouth = wayRouterMaxMix.getActualSouth()
        val upMaxLatLngEast = wayRouterMaxMix.getLonEast()
        val upMinLatLngPxl = orgin.GeoPoint2Point(LatLng(upMinLatLngNorth, upMinLatLngWest))
        val upMaxLatLngPxl = orgin.GeoPoint2Point(LatLng(upMaxLatLngSouth, upMaxLatLngEast))

        val reso = orginPrescriptionData.resolution
        // Both corners are shifted outward by one resolution step (y grows north) before
        // converting back to lat/lng for the polygon.
        upMinLatLngPxl.x = upMinLatLngPxl.x - reso
        upMinLatLngPxl.y = upMinLatLngPxl.y + reso

        upMaxLatLngPxl.y = upMaxLatLngPxl.y -reso
        upMaxLatLngPxl.x = upMaxLatLngPxl.x +reso

        val upMinLatLng = orgin.Point2GeoPoint(upMinLatLngPxl)
        val upMaxLatLng = orgin.Point2GeoPoint(upMaxLatLngPxl)
        val upMinLatLngLat = upMinLatLng.getLatitude()
        val upMinLatLngLng = upMinLatLng.getLongitude()
        val upMaxLatLngLat = upMaxLatLng.getLatitude()
        val upMaxLatLngLng = upMaxLatLng.getLongitude()
        val cloumns =  orginPrescriptionData.columns-1
        // The offset from the origin in cells is truncated and clamped to 0..columns-1, so it
        // always names an existing column. For example, with origin x 0, resolution 0.5 and the
        // padded west edge at 3.2, the value is 6.4, giving column 6. A west edge at 10.1 east of
        // the origin gives 20+1 = 21 as the exclusive end.
        val cloumnStart = 0.coerceAtLeast(Math.min(cloumns, ((upMinLatLngPxl!!.x - originPxl!!.x) / reso).toInt()))
        // The end column is exclusive (one past the corner's cell) and capped at columns, so
        // dataCloumn can be 0.
        val cloumnEnd = 0.coerceAtLeast(Math.min(orginPrescriptionData.columns,(((upMaxLatLngPxl.x - originPxl.x) / reso ).toInt()+1)))
        val rows =  orginPrescriptionData.rows-1
        // Rows grow southward, so the offset is origin y minus corner y. With resolution 0.5 and
        // the padded north edge at y -1.1, the value is 2.2, giving start row 2. The south corner
        // gives the exclusive end row on the next line, clamped the same way as the columns.
        val rowStart =  0.coerceAtLeast(Math.min(rows, ((originPxl.y - upMinLatLngPxl!!.y) / reso).toInt()))
        val rowEnd = 0.coerceAtLeast(Math.min(orginPrescriptionData.rows, (((originPxl.y - upMaxLatLngPxl.y) / reso)).toInt()+1))


        // Snaps the crop back onto cell boundaries. The start is the outer corner of the first
        // kept cell and the end is the corner after the last kept cell. startPxl becomes the
        // header position; endPxl is only logged.
        val startX = originPxl.x +cloumnStart.toDouble().takeIf { !it.isNaN() }!!*reso
        val startY = originPxl.y-rowStart.toDouble().takeIf { !it.isNaN() }!!*reso
        val forX = originPxl.x+cloumnEnd.toDouble().takeIf { !it.isNaN() }!!*reso
        val forY = originPxl.y-rowEnd.toDouble().takeIf { !it.isNaN() }!!*reso
        val startPxl = orgin.Point2GeoPoint(startX,startY)
        // Both counts are exclusive-end differences, so either one is 0 when the route lies wholly
        // outside the grid on that axis.
        val dataRow = rowEnd -rowStart
        val dataCloumn = cloumnEnd - cloumnStart

        val endPxl = orgin.Point2GeoPoint(forX,forY)



        val geometryFactory = GeometryFactory()
        // Closed ring of the padded route box in (lng, lat) order; JTS needs the first coordinate
        // repeated as the last.
        val polygon: Polygon = geometryFactory.createPolygon(
            arrayOf(
                Coordinate(
                    upMinLatLngLng,
                    upMinLatLngLat
                ),
                Coordinate(
                    upMinLatLngLng,
                    upMaxLatLngLat
                ),
                Coordinate(
                    upMaxLatLngLng,
                    upMaxLatLngLat
                ),
                Coordinate(
                    upMaxLatLngLng,
                    upMinLatLngLat
                ),
                Coordinate(
                    upMinLatLngLng,
                    upMinLatLngLat
                )
            )
        )
        Log.i("Up_Prescription", polygon.toString())
        val webMercator = WebMercatorTransform.lonlat2WebMercator(polygon)
        val envelope = webMercator.envelopeInternal
        // The box's Web Mercator width per cropped column, times 100, is used only in the debug
        // log next to drawRes.
        val dataWebResX = envelope.width / dataCloumn.toDouble().takeIf { !it.isNaN() }!!*100.0.takeIf { !it.isNaN() }!!
        envelope.height
        val dataWebRes = dataWebResX.toInt()

        sprayPrescriptionBaseData = SprayPrescriptionBaseData()
        // The resolution scaled by 100 and truncated, e.g. 0.5 becomes 50 and 0.257 becomes 25.
        val drawRes = orginPrescriptionData.resolution.times(100).takeIf { !it.isNaN() }!!.toInt()

        sprayPrescriptionBaseData?.let {
            // Sixteen zeroed custom slots. count always equals rows times columns, which matches
            // the size of the weight array built below.
            it.customDatas = IntArray(16)
            it.lat = startPxl.latitude.toFloat()
            it.lng = startPxl.longitude.toFloat()
            it.cloumns = dataCloumn
            it.rows = dataRow
            it.resolution = drawRes
            it.count = dataRow * dataCloumn
        }

        if (DEBUG) {
            Log.d("Up_Prescription", "orgin minLatLng[" + orginPrescriptionData.originLat + "," + orginPrescriptionData.originLng + "]")
            Log.d("Up_Prescription", "orgin maxLatLng[" + orginPrescriptionData.originEndLat + "," + orginPrescriptionData.originEndLng + "]")
            Log.d("Up_Prescription", "upload_minLatLng[" + startPxl.latitude + "," + startPxl.longitude + "]")
            Log.d("Up_Prescription", "upload_maxLatLng[" + endPxl.latitude + "," + endPxl.longitude + "]")
            Log.d("Up_Prescription", "wayRouter_minLatLng[" + upMinLatLngNorth + "," + upMinLatLngWest + "]")
            Log.d("Up_Prescription", "wayRouter_maxLatLng[" + upMaxLatLngSouth + "," + upMaxLatLngEast + "]")

            Log.d("Up_Prescription", "Row[0," + orginPrescriptionData.rows + "]")
            Log.d("Up_Prescription", "uploadRow[" + rowStart + "," + rowEnd  + "]")

            Log.d("Up_Prescription", "Cloumn[0," + orginPrescriptionData.columns + "]")
            Log.d("Up_Prescription", "uploadCloumn[" + cloumnStart + "," + cloumnEnd + "]")

            Log.d("Up_Prescription", "data message:" + sprayPrescriptionBaseData)
            Log.i("Up_Prescription", "orgin data message:" + orginPrescriptionData.toString())
            Log.d("Up_Prescription", "dataWebRes " + dataWebRes)
            Log.d("Up_Prescription", "drawRes " + drawRes)
        }

        // Sized to exactly the cropped cells and filled in row-major order through k, so entry k
        // comes from original cell i*columns+j.
        val datas = IntArray(dataRow * dataCloumn)

        var k = 0
        var i= rowStart
        while (i < rowEnd) {
            var j = cloumnStart
            while (j < cloumnEnd) {
                val orginIndex =  i* orginPrescriptionData.columns  +j
                if(DEBUG&&j==cloumnEnd-1) {
                    Log.i("Up_Prescription", "$i * ${orginPrescriptionData.columns} + $j = $orginIndex = "+orginPrescriptionData.weights[orginIndex].toFloat())
                }
                // An index past the end of the weights array reads as weightNull, which the clamp
                // below turns into 0.
                var weight = if (orginIndex < orginPrescriptionData.weights.size) orginPrescriptionData.weights[orginIndex].toFloat() else orginPrescriptionData.weightNull
                // Min usage swaps the extreme weights
                if (usage != null && usage !is MaxSprayPrescriptionUsage) {
                    // Only weights exactly equal to weightMin or weightMax are swapped. A null
                    // usage, Max usage or any other usage keeps the weight as read.
                    if (usage is MinSprayPrescriptionUsage) {
                        if (weight == orginPrescriptionData.weightMin) {
                            weight = orginPrescriptionData.weightMax
                        } else if (weight == orginPrescriptionData.weightMax) {
                            weight = orginPrescriptionData.weightMin
                        }
                    }
                }
                // The clamp runs after the swap, so the swap compares raw values. Non-positive
                // weights and the null marker become 0, and values of 1 or more become 1.
                if (weight <= 0||weight == orginPrescriptionData.weightNull) {
                    weight = 0f
                }
                if (weight >= 1f) {
                    weight = 1f
                }

                // Scaled to 0..10 and truncated, e.g. 0.37 becomes 3, 0.99 becomes 9, and 1.4 is
                // clamped to 1 and becomes 10.
                datas[k++] = (weight*10).toInt()
                j++
            }
            i++
        }
        // Assigned last; getWeightsDataSuccessStatus checks the size of this array.
        weightdata = datas
    }
}
