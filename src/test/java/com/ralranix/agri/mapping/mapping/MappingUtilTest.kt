/*
 * Checks that MappingUtil.checkRTKStatus and checkBaseStation accept a rover with a full fix. One
 * field at a time is weakened, and each test expects the MappingException code for that field.
 * Every case starts from a new fixedRover, so no change carries over to the next case. The two
 * checks run in one order: a rover fault is reported before the base station is checked.
 */
package com.ralranix.agri.mapping.mapping

import android.app.Application
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.rover.model.RTKStatus
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Before a survey point is taken from the rover, its fix and the base station are
 * checked; the first weak reading stops the record with its own code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MappingUtilTest {

    @Before
    fun setUp() {
        Res.init(RuntimeEnvironment.getApplication())
    }

    /** A rover with an RTK fix, as the rover reports it after RoverDataLooper copied it in. */
    private fun fixedRover() = RTKStatus().apply {
        deviceConnectStatus = 5
        deviceStatus.Fix_mode = 3
        deviceStatus.Latitude = 23.1
        deviceStatus.Longitude = 113.3
        deviceStatus.SatelliteNumber = 12
        deviceStatus.PosAccuracy = 0.02f
        deviceStatus.HgtAccuracy = 0.05f
        remoteStationInfo.Latitude = 23.0
        remoteStationInfo.Longitude = 113.2
        remoteStationInfo.Altitude = 12.5
    }

    /**
     * Returns 0 when both checks pass, otherwise the code of the first MappingException thrown.
     */
    private fun code(change: RTKStatus.() -> Unit): Int = try {
        val rover = fixedRover().apply(change)
        MappingUtil.checkRTKStatus(rover)
        MappingUtil.checkBaseStation(rover)
        0
    } catch (e: MappingException) {
        e.code
    }

    @Test
    fun aFixedRoverPassesAndEachWeakReadingStopsTheRecordWithItsCode() {
        // Both checks return true on success rather than only not throwing.
        assertTrue(MappingUtil.checkRTKStatus(fixedRover()))
        assertTrue(MappingUtil.checkBaseStation(fixedRover()))
        assertEquals(1001, code { deviceConnectStatus = 0 })
        assertEquals(1003, code { deviceStatus.Fix_mode = 0 })
        // Fix_mode 0, 2 and 4 each give their own code; only the value 3 of fixedRover passes.
        assertEquals(1006, code { deviceStatus.Fix_mode = 2 })
        assertEquals(1004, code { deviceStatus.Fix_mode = 4 })
        assertEquals(1007, code { deviceStatus.Latitude = 0.0; deviceStatus.Longitude = 0.0 })
        // Only a position with both coordinates at zero is rejected; a zero latitude alone still
        // passes.
        assertEquals(0, code { deviceStatus.Latitude = 0.0 })
        assertEquals(1008, code { deviceStatus.SatelliteNumber = 7 })
        // Seven satellites fail and eight pass, so eight is the lowest count allowed.
        assertEquals(0, code { deviceStatus.SatelliteNumber = 8 })
        assertEquals(1009, code { deviceStatus.PosAccuracy = 0.1f })
        // The accuracy limits lie between the passing and failing values here: 0.02 and 0.1 m for
        // position, 0.05 and 0.5 m for height.
        assertEquals(1010, code { deviceStatus.HgtAccuracy = 0.5f })
        assertEquals(1011, code { deviceStatus.StatusCode = 805 })
        // A base station altitude of 0.0 alone is enough to stop the record.
        assertEquals(1012, code { remoteStationInfo.Altitude = 0.0 })
    }
}
