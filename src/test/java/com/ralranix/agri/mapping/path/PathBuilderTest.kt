/*
 * Generates routes for a rectangular field laid out in metres around 23 N, 113 E. The field is
 * converted to latitude and longitude for SurveyLand and the passes are converted back to metres
 * for checks in JTS. One test waits for asyncGenerate's callback and checks that it arrives on the
 * main thread. The others use syncGenerate through generate to check pass count, spacing and
 * overlap with the field and with a central obstacle. The module must be started in setUp before
 * any PathBuilder runs.
 */
package com.ralranix.agri.mapping.path

import android.app.Application
import android.os.Looper
import com.dorravia.support.geo.SimpleProjection
import com.ralranix.agri.mapping.AppModuleHandler
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Route generation of a standard land, built the way LandStandardFragment.generateRoute
 * builds it: PathRouteImpl over the surveyed land, PathBuilder over the route.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PathBuilderTest {
    private val lat0 = 23.0
    private val lng0 = 113.0
    /**
     * Turns metres east and north of lat0, lng0 into geographic points, and back.
     */
    private val proj = SimpleProjection(com.dorravia.support.geo.LatLng(lat0, lng0))
    private val geometry = GeometryFactory()

    @Before
    fun setUp() {
        // The module's start gives the executors PathBuilder runs on.
        AppModuleHandler().init(RuntimeEnvironment.getApplication())
    }

    private fun point(x: Double, y: Double) = RecordPoint().apply {
        val p = proj.Point2GeoPoint(x, y)
        latitude = p.latitude
        longitude = p.longitude
    }

    /** A 100 m x 60 m field, optionally with a square obstacle 20 m wide in its middle. */
    private fun land(withObstacle: Boolean) = SurveyLand("field").apply {
        bounds.add(SurveyLand.Bound().apply {
            points.addAll(listOf(point(0.0, 0.0), point(100.0, 0.0), point(100.0, 60.0), point(0.0, 60.0)))
        })
        if (withObstacle) {
            obstacles.add(SurveyLand.Obstacle().apply {
                points.addAll(listOf(point(40.0, 20.0), point(60.0, 20.0), point(60.0, 40.0), point(40.0, 40.0)))
            })
        }
    }

    /**
     * syncGenerate has called back before it returns, which is why result can be read right away.
     * Any failure fails the test.
     */
    private fun generate(land: SurveyLand): List<SurveyLand.RefLine> {
        var result: List<SurveyLand.RefLine>? = null
        var failure: Exception? = null
        PathBuilder(PathRouteImpl(land)).apply {
            callBack = object : PathBuilder.OnRouteGenerationCallback {
                override fun onGenerateRouteSuccess(refLines: List<SurveyLand.RefLine>) { result = refLines }
                override fun onGenerateRouteFail(e: Exception) { failure = e }
                override fun onProgressUpdate(progress: Int) {}
                override fun onSprayWidthAdjust(sprayWidth: Double) {}
            }
        }.syncGenerate()
        assertNull(failure)
        return result!!
    }

    @Test
    fun anAsyncRouteIsHandedBackOnTheMainThread() {
        var onMainThread: Boolean? = null
        var failure: Exception? = null
        PathBuilder(PathRouteImpl(land(false))).apply {
            callBack = object : PathBuilder.OnRouteGenerationCallback {
                override fun onGenerateRouteSuccess(refLines: List<SurveyLand.RefLine>) { onMainThread = Looper.myLooper() == Looper.getMainLooper() }
                override fun onGenerateRouteFail(e: Exception) { failure = e }
                override fun onProgressUpdate(progress: Int) {}
                override fun onSprayWidthAdjust(sprayWidth: Double) {}
            }
        }.asyncGenerate()
        // Waits up to ten seconds. Each round runs what the main looper has pending, then sleeps
        // so the worker thread can go on.
        val end = System.currentTimeMillis() + 10000
        while (onMainThread == null && failure == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertNull(failure)
        // true rather than just non-null: the success callback ran on the main looper.
        assertEquals(true, onMainThread)
    }

    /**
     * Splits each pass into its segments between consecutive points, in metres, so each piece can
     * be checked alone.
     */
    private fun segments(lines: List<SurveyLand.RefLine>) = lines.flatMap { line ->
        line.points.map { proj.GeoPoint2Point(it) }.zipWithNext().map { (a, b) ->
            geometry.createLineString(arrayOf(Coordinate(a.x, a.y), Coordinate(b.x, b.y)))
        }
    }

    @Test
    fun passesFillTheFieldAtSprayWidthInsideTheSafeBoundary() {
        val lines = generate(land(false))
        // Rounding to a tenth of a metre merges points of one pass into a single y. Sorting puts
        // neighbouring passes next to each other.
        val ys = lines.flatMap { l -> l.points.map { proj.GeoPoint2Point(it).y } }.distinctBy { Math.round(it * 10) }.sorted()
        // 60 m less 1.5 m of safe boundary on each side, one pass every 3 m.
        assertTrue("passes: ${ys.size}", ys.size in 18..21)
        ys.zipWithNext().forEach { (a, b) -> assertEquals(SurveyLand.SPRAY_WIDTH, b - a, 0.2) }
        // The field is shrunk by 1 m on each side. covers, unlike contains, also accepts a segment
        // lying on that edge.
        val inner = geometry.createPolygon(arrayOf(Coordinate(1.0, 1.0), Coordinate(99.0, 1.0), Coordinate(99.0, 59.0), Coordinate(1.0, 59.0), Coordinate(1.0, 1.0)))
        segments(lines).forEach { assertTrue(it.toText(), inner.covers(it)) }
    }

    @Test
    fun passesGoAroundAnObstacle() {
        // The obstacle is shrunk by 1 m, so a pass running along its edge does not count as
        // crossing it.
        val obstacle = geometry.createPolygon(arrayOf(Coordinate(41.0, 21.0), Coordinate(59.0, 21.0), Coordinate(59.0, 39.0), Coordinate(41.0, 39.0), Coordinate(41.0, 21.0)))
        val plain = segments(generate(land(false)))
        // Without an obstacle some pass does cross this square, so the last check below is
        // meaningful.
        assertTrue(plain.any { it.intersects(obstacle) })
        val avoiding = segments(generate(land(true)))
        // Rules out an empty route, which would pass the last check trivially.
        assertTrue(avoiding.isNotEmpty())
        assertFalse(avoiding.any { it.intersects(obstacle) })
    }
}
