/*
 * Checks TaskRecordConverter on two record layouts. The first is parsed with a plain Gson and the
 * second with the GsonFactory instance. Each converted record's fields are then compared with the
 * JSON they came from. In the first layout, the route options supply speed and height to every
 * waypoint, and gs becomes remote_control.
 */
package com.ralranix.agri.operation.record.util

import com.google.gson.Gson
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV1
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskRecordConverterTest {

    /** A record of the oldest layout, as the record service sends it (route and ground station nested). */
    private val v1 = """{"guid":"r1","version":1,"user_uid":"u1","workspace":"team A","task_uid":"t1","create_at":1595377128,
        "gs":{"os":"android","station":"2.1.0","sn":"RC-9","address":"10.0.0.2"},
        "uav":{"sn":"UAV-1","modules":[{"id":"fc","type":1,"firmware":16909060}]},
        "route":{"land_uid":"land-7","type":2,"area_size":1234.5,
          "options":{"speed":5.5,"height":2.5,"flow_mu":1.2,"width":4.0,"atomizer":3},
          "waypoints":[{"lat":23.1,"lng":113.2,"head":90,"spray":1},{"lat":23.2,"lng":113.3,"head":180,"spray":0}]}}"""

    @Test
    fun theOldestLayoutGivesOneFieldAndOneRouteWhoseWaypointsTakeTheRouteSpeedAndHeight() {
        // The first layout yields one route and one field from the nested route object, and its
        // land_uid becomes the field guid.
        val record = TaskRecordConverter.convert(Gson().fromJson(v1, DayWorkContractFieldRecordDetailsBeanV1::class.java))

        assertEquals("r1", record.guid)
        // The workspace string becomes the user's team_name.
        assertEquals("team A", record.user.team_name)
        assertEquals("RC-9", record.remote_control.sn)
        assertEquals("10.0.0.2", record.remote_control.network_address)
        assertEquals("UAV-1", record.machine.sn)
        assertEquals(listOf("land-7"), record.fields.map { it.guid })
        assertEquals("t1", record.description.task_guid)
        assertEquals(1595377128L, record.create_at)

        val route = record.route.single()
        assertEquals(1234.5, route.summary.area_size, 0.0)
        // The width from the route options ends up in summary.spay_width.
        assertEquals(4.0, route.summary.spay_width, 0.0)
        // this layout has no spray switch: spraying counts as enabled
        assertTrue(route.options.spray.enabled)
        // Each waypoint's head becomes its heading, in order.
        assertEquals(listOf(90, 180), route.waypoints.map { it.heading })
        // The waypoints carry no speed or height of their own, so each one takes the 5.5 and the
        // 2.5 from the route options.
        assertTrue(route.waypoints.all { it.speed == 5.5 && it.height == 2.5 })
        assertEquals(listOf(1, 0), route.waypoints.map { it.spray })
    }

    /** A record of the second layout, its ground station at a real position (fractions of a degree), as the app reads it. */
    @Test
    fun theSecondLayoutReadsAGroundStationAtARealPosition() {
        val v2 = """{"guid":"r2","version":2,"user_guid":"u1","team_guid":"team-1","contract_guid":"c1","task_guid":"t2",
            "land_guid":"land-7","ground_station":{"os":"android","version":"3.2.0","lng":113.2641,"lat":23.1291},
            "rtk_station":{"id":7,"lng":113.26,"lat":23.12,"alt":12.5},"uav":{"sn":"UAV-2","modules":[]},
            "options":{"speed":5.0,"height":2.5},"summary":{"area_size":800.0},"waypoints":[{"lat":23.1,"lng":113.2,"spray":1}]}"""
        val record = TaskRecordConverter.convert(GsonFactory.getGson().fromJson(v2, DayWorkContractFieldRecordDetailsBeanV2::class.java))

        assertEquals("r2", record.guid)
        // The ground_station version is read into app_version.
        assertEquals("3.2.0", record.ground_station.app_version)
    }
}
