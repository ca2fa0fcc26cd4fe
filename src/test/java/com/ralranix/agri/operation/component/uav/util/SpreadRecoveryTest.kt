/*
 * Drives UavOperationHelper.onSpreadRecoveryRoute from stored data alone. A route and its land are
 * written to a fresh PrivateDB, a Uav gets a spread exception result whose CustomData holds the
 * route's guid as bytes, and a throwaway Bus subscriber catches the CreateRouteEvent the helper
 * posts. The assertions compare the event's land list and breakpoint with those inputs.
 */
package com.ralranix.agri.operation.component.uav.util

import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadExceptionReuslt
import com.ralranix.agri.operation.session.util.HexString
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The breakpoint that a spreader reports (as the data looper stores its
 * exception answer) recovers the route it broke on. The emulated drone carries no spreader.
 */
@RunWith(RobolectricTestRunner::class)
class SpreadRecoveryTest {

    @After
    fun stop() {
        // Closing the database after each test lets the next init open a fresh one.
        PrivateDB.closeDatabase()
    }

    @Test
    fun routeIsRecoveredFromTheSpreadBreakPoint() {
        PrivateDB.init(RuntimeEnvironment.getApplication(), "spread-test", "")
        // Five blank waypoints make index 2, the reported breakpoint, fall inside the route.
        val route = StandardRoute().apply { contractUid = "c-1"; landUid = "land-1"; wayPoints = MutableList(5) { WayPoint() } }
        PrivateDB.getDatabase().routeDao().insert(RouteEntity.create(route))
        // The land row uses the route's landUid and contractUid, and it is the land the event is
        // expected to name.
        PrivateDB.getDatabase().contractLandDao().insert(LandEntity(guid = "land-1", contract_uid = "c-1", type = 1).apply { content = "{}" })
        val uav = Uav()
        // The first argument reappears as the breakpoint's fcID.
        uav.spreadData.exception.update("0a0b0c", SpreadExceptionReuslt().apply {
            // CustomData carries the route's guid turned into bytes by HexString, and the
            // breakpoint must point back to that route.
            CustomData = HexString.toBytes(route.guid)
            WaypointIndex = 2
            // Coordinates are integers in units of 1e-7 degree: 230001234 becomes 23.0001234 and
            // 1130004321 becomes 113.0004321.
            Latitude = 230001234
            Longitude = 1130004321
        })
        var event: CreateRouteEvent? = null
        // An anonymous object with a @Subscribe method is enough for Bus to deliver the event into
        // the local variable.
        val planner = object {
            @Subscribe
            fun onCreateRouteEvent(e: CreateRouteEvent) { event = e }
        }
        // The subscriber is registered only around the call and unregistered in finally, and the
        // event is read after the call returns, so it must already have been delivered.
        Bus.register(planner)
        try {
            // The activity only supplies the FragmentManager the helper needs.
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            UavOperationHelper.onSpreadRecoveryRoute(uav, activity.supportFragmentManager)
        } finally {
            Bus.unregister(planner)
        }
        val breakPoint = event!!.breakPoint!!
        assertEquals(listOf("land-1"), event!!.landGuids)
        assertEquals(route.guid, breakPoint.route!!.guid)
        assertEquals(2, breakPoint.pointIndex)
        assertEquals("0a0b0c", breakPoint.fcID)
        assertEquals(23.0001234, breakPoint.latitude, 1e-9)
        assertEquals(113.0004321, breakPoint.longitude, 1e-9)
    }
}
