/*
 * Feeds a Uav's task states to its checkTask and collects the FlightEvents posted on Bus. setUp
 * sets a user, opens PrivateDB and RouteRecordDatabase for that user, and subscribes the test.
 * tearDown undoes these steps so later tests start with a blank user and closed databases. The
 * route is stored in PrivateDB first, and the asserts expect the events to carry that route in the
 * RUNNING state.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.account.User
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.event.route.FlightEvent
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.component.route.model.CustomRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.xa.xdk.common.Res
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The task watcher turns the drone's reported task states into the flight events that the map
 * announces: progress along a running route, then its failure.
 */
@RunWith(RobolectricTestRunner::class)
class TaskStatusCheckerTest {
    /**
     * onFlight fills this list with each FlightEvent the bus delivers to this subscriber.
     */
    private val events = mutableListOf<FlightEvent>()

    @Subscribe
    fun onFlight(event: FlightEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        OperationGlobal.user = UserImpl(User().apply { guid = "user-1" })
        PrivateDB.init(app, "user-1", "")
        RouteRecordDatabase.init(app, "user-1")
        Bus.register(this)
    }

    @After
    fun tearDown() {
        Bus.unregister(this)
        OperationGlobal.user = UserImpl(User())
        PrivateDB.closeDatabase()
        RouteRecordDatabase.closeDatabase()
    }

    @Test
    fun reportedTaskStatesBecomeFlightEvents() {
        val route = CustomRoute().apply {
            // Five waypoints, each 0.0001 degree of latitude apart, about 11 metres.
            for (i in 0 until 5) wayPoints.add(WayPoint().apply { latitude = 23.0 + i * 1e-4; longitude = 113.0 })
        }
        PrivateDB.getDatabase().routeDao().insert(RouteEntity.create(route))
        val uav = Uav().apply { sn = "UAV-5" }
        uav.taskData.routeGuid = route.guid
        // as the data looper reports each sample; the watcher looks at task states once a second
        fun report(status: Int, point: Int) {
            uav.taskData.status = status
            uav.taskData.currentPoint = point
            uav.checkTask(System.currentTimeMillis())
            // Sleeping 1.1 seconds puts each sample past the once-a-second check, so each report
            // falls in a new second.
            Thread.sleep(1100)
        }
        report(2, 1) // the first running sample only arms the watcher
        report(2, 2)
        // Status 2 and then 6, both at point 2: the asserts expect one PROGRESS from the second
        // running sample and one FAULT from this one.
        report(6, 2)

        // Filtering by this Uav keeps events for other drones out of the count.
        assertEquals(listOf(FlightEvent.PROGRESS, FlightEvent.FAULT), events.filter { it.uav === uav }.map { it.status })
        assertEquals(route.guid, events[0].route!!.guid)
        assertEquals(RouteState.RUNNING, events[0].route!!.state)
    }
}
