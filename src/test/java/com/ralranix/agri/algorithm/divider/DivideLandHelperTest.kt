package com.ralranix.agri.algorithm.divider

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringReader

class DivideLandHelperTest {
    @Test
    fun readLandAndCutItIntoStripsThatCoverIt() {
        // a 90 m x 40 m field around (23, 113); not a whole number of strips wide, so no strip edge
        // falls on the field's edge, where rounding in the projection decides
        val pj = SimpleProjection(23.0, 113.0)
        val corners = listOf(0.0 to 0.0, 90.0 to 0.0, 90.0 to 40.0, 0.0 to 40.0)
            .map { pj.Point2GeoPoint(it.first, it.second) }
        val json = "{\"bounds\":[{\"points\":[" + corners.joinToString(",") {
            "{\"latitude\":${it.latitude},\"longitude\":${it.longitude},\"altitude\":0}"
        } + "]}]}"
        val bound: List<ILatLng> = DivideLandHelper.read(StringReader(json)).bounds!![0].points!!

        assertEquals(3600.0, DivideLandHelper.computeAreaSize(bound), 1.0)
        val strips = DivideLandHelper().compute(bound, 25.0, 0.0)
        assertEquals(4, strips.size)
        // strips at 0, 25, 50 and 75 m; neighbours overlap by 0.2 m: 3600 + 3 * 0.2 * 40
        assertEquals(3624.0, strips.sumOf { DivideLandHelper.computeAreaSize(it) }, 2.0)
    }
}
