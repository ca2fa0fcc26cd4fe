package com.ralranix.agri.prescription

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.ralranix.agri.prescription.map.PrescriptionWayRouteOverlay
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean
import com.ralranix.agri.prescription.model.PrescriptionSupportBean
import com.ralranix.agri.prescription.model.WayPoint
import com.ralranix.agri.prescription.util.PrescriptionRouteAlgorithm
import com.ralranix.agri.prescription.util.stysle.DefaultPrescriptionShader
import com.ralranix.agri.prescription.util.stysle.PrescriptionWayRouterStyle
import com.ralranix.cloud.CloudServerRule
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A prescription map for a land is fetched from the prescription service (picture,
 * map, then the binary grid by its uuid) and read into the app's PrescriptionBean.
 */
@RunWith(RobolectricTestRunner::class)
class PrescriptionManagerTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Before
    fun setUp() {
        Res.init(RuntimeEnvironment.getApplication())
    }

    /** Fetches the cvi map of the area through PrescriptionManager, as the map screen does. */
    private fun fetch(area: List<LatLng>): PrescriptionSupportBean {
        val manager = PrescriptionManager()
        manager.initStore(RuntimeEnvironment.getApplication())
        manager.setToken("token")
        manager.setAlgorithmsBeans(arrayListOf(PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean().apply { name = "cvi" }))
        manager.algorithmName = "cvi"

        var result: PrescriptionSupportBean? = null
        var error: Throwable? = null
        manager.getDataV2("cvi", area).success { result = it }.error { error = it }.start()
        val end = System.currentTimeMillis() + 15000
        while (result == null && error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertEquals(null, error)
        return result!!
    }

    @Test
    fun landPrescriptionIsFetchedAndParsed() {
        val result = fetch(listOf(LatLng(23.0, 113.0), LatLng(23.0, 113.002), LatLng(23.002, 113.002)))
        val bean = result.orginData
        assertEquals(16, bean.rows)
        assertEquals(16, bean.columns)
        assertEquals(256, bean.weights.size)
        assertTrue(bean.weightMax >= bean.weightMin)
        assertNotNull(result.fileUrl)
    }

    /** The fetched map, thinned to twice its cell size, stays in place and keeps weights in its last column; its cells are drawn in visible colours. */
    @Test
    fun fetchedPrescriptionIsThinnedAndShaded() {
        val bean = fetch(listOf(LatLng(23.01, 113.01), LatLng(23.01, 113.012), LatLng(23.012, 113.012))).orginData
        val thinned = bean.getThinning(bean.resolution * 2, false)
        // The end corner may move out by the padding to whole cells, never to the other side.
        val projection = SimpleProjection(bean.originLat, bean.originLng)
        val corner = projection.GeoPoint2Point(LatLng(bean.originEndLat, bean.originEndLng))
        val thinnedCorner = projection.GeoPoint2Point(LatLng(thinned.originEndLat, thinned.originEndLng))
        assertEquals(corner.x, thinnedCorner.x, thinned.resolution)
        assertEquals(corner.y, thinnedCorner.y, thinned.resolution)
        assertTrue(thinned.weights.take(thinned.columns).none { it == thinned.weightNull })

        val shader = DefaultPrescriptionShader()
        bean.weights.indices.filter { bean.weights[it] != bean.weightMin && bean.weights[it] != bean.weightMax }
            .forEach { assertTrue(Color.alpha(shader.render(bean, it)) > 127) }
    }

    /** A route over the fetched map, given to the way-route overlay, is drawn: its line and its spray points. */
    @Test
    fun routeOverTheFetchedPrescriptionIsDrawn() {
        val bean = fetch(listOf(LatLng(23.02, 113.02), LatLng(23.02, 113.022), LatLng(23.022, 113.022))).orginData
        val projection = SimpleProjection(bean.originLat, bean.originLng)
        val route = listOf(5.0, 20.0).map { projection.Point2GeoPoint(it, -5.0).let { p -> WayPoint(p.latitude, p.longitude, 1) } }
        val overlay = PrescriptionWayRouteOverlay(PrescriptionWayRouterStyle(), DefaultPrescriptionShader(), true)
        overlay.tools = PrescriptionRouteAlgorithm(route.toMutableList(), projection, bean).apply { setSprayDistance(1.0, 2.0) }
        overlay.prescriptionData = bean
        var lines = 0
        var points = 0
        val canvas = object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { lines++ }
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { points++ }
        }
        overlay.draw(canvas, MapView(RuntimeEnvironment.getApplication()), Projection(18.0, 800, 800, GeoPoint(bean.originLat, bean.originLng), 0f, true, true, 0, 0))
        assertEquals(1, lines)
        assertTrue(points > 0)
    }
}
