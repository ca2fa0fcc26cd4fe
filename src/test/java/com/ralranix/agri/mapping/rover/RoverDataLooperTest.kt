/*
 * Calls RoverDataLooper's update methods directly against an XrtkDevice reached over a loopback
 * WiFiSession. The tests then read the fields those calls write into DeviceDataRepo's
 * rtkStatusData, or the settings they leave on the device. Each test gets a new device and session
 * from start() and a reset repo. The endpoint set on RoverDataLooper is static state that every
 * update call and the RTCM frame send are addressed to. MappingUtil's survey and base-station
 * checks then judge the collected status.
 */
package com.ralranix.agri.mapping.rover

import android.app.Application
import com.ralranix.agri.mapping.mapping.MappingUtil
import com.ralranix.agri.mapping.mapping.exception.MappingException
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.session.WiFiSession
import com.xa.xdk.common.Res
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.devices.XrtkDevice
import java.net.InetAddress

/**
 * The rover's readings reach the survey checks through RoverDataLooper's polls of
 * the XRTK rover (stand-in on loopback, reached through the WiFi gateway session).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoverDataLooperTest {
    private lateinit var device: XrtkDevice
    private lateinit var session: ISession

    @Before
    fun start() {
        Res.init(RuntimeEnvironment.getApplication())
        // start() returns the running device, whose port the link option needs below.
        device = XrtkDevice(0, byteArrayOf(10, 0, 3, 5)).start()
        val option = WiFiLinkOption().apply {
            remoteAddress = InetAddress.getLoopbackAddress()
            broadcastAddress = InetAddress.getLoopbackAddress()
            remotePort = device.port()
            // Port 0 lets the system choose a free local port.
            localPort = 0
        }
        session = WiFiSession(WiFiLink(option), WiFiSession.Option())
        session.open()
        RoverDataLooper.endpoint = UsbEndPoint("10.0.3.5")
        // The repo is a singleton, so its status is reset to keep one test's readings out of the
        // next.
        DeviceDataRepo.instance.reset()
    }

    @After
    fun stop() {
        session.close()
        device.stop()
    }

    /**
     * Turns the survey check into one number: 0 when checkRTKStatus passes, otherwise the
     * MappingException's code.
     */
    private fun surveyCode(): Int = try {
        MappingUtil.checkRTKStatus(DeviceDataRepo.instance.rtkStatusData)
        0
    } catch (e: MappingException) {
        e.code
    }

    @Test
    fun aRoverFixedByCorrectionsPassesTheSurveyChecks() {
        val status = DeviceDataRepo.instance.rtkStatusData
        assertFalse(status.isOnline)
        // isOnline is false before these two reads and true once they are answered.
        RoverDataLooper.updateDeviceStatus(session, status, 1)
        RoverDataLooper.updateDeviceInfo(session, status, 1)
        assertTrue(status.isOnline)
        assertEquals(23.1, status.deviceStatus.latitude, 1e-9)
        assertEquals(18, status.deviceStatus.satelliteNumber)
        assertEquals(5, status.deviceInfo.dev_model)
        // Without corrections the rover only has a single-point fix.
        assertEquals(1005, surveyCode())

        // Corrections forwarded to the rover, as RoverRtcmListener does with the cloud's RTCM.
        session.call(RoverDataLooper.api.sendRTCMFrame(ByteArray(40) { it.toByte() }))
            .setTo(RoverDataLooper.endpoint).retry(0).noWait(true).execute()
        // The frame is sent without waiting for a reply, so the test pauses for the device to take
        // it before reading the status again.
        Thread.sleep(100)
        RoverDataLooper.updateDeviceStatus(session, status, 1)
        assertEquals(3, status.deviceStatus.fix_mode)
        assertEquals(0, surveyCode())
    }

    @Test
    fun aRadioBaseStationIsTheBaseOfTheSurveyPoints() {
        val status = DeviceDataRepo.instance.rtkStatusData
        // Station 9 goes into the device's radio station table and is made its remote station, so
        // both reads report the same base.
        device.radioStations[3] = 9
        device.remoteStationId = 9
        RoverDataLooper.updateDeviceStatus(session, status, 2)
        RoverDataLooper.updateRemoteStationInfo(session, status, 2)
        assertEquals(3, status.deviceStatus.fix_mode)
        assertEquals(9, status.deviceStatus.src_Station_id)
        assertEquals(9, status.remoteStationInfo.station_id)
        // Two answered reads in this test leave the connection score at 10, while the last test
        // shows that one answered read leaves 5.
        assertEquals(10, status.deviceConnectStatus)
        assertTrue(MappingUtil.checkBaseStation(status))
    }

    @Test
    fun withoutACorrectionLinkTheRoverIsSetToTakeCorrectionsOverSimAndNetwork() {
        device.rtcmRxPort = 0b010
        device.modulePort = 0b011
        device.reqType = 16
        val status = DeviceDataRepo.instance.rtkStatusData
        RoverDataLooper.updateRTKConfig(session, status, 1)
        RoverDataLooper.updateStationConfig(session, status, 1)
        // The device's own settings are asserted here, since these two calls write configuration
        // to the rover and leave no status to check.
        assertEquals(0b101, device.rtcmRxPort)
        assertEquals(0b111, device.modulePort)
        assertEquals(0, device.reqType)
    }

    @Test
    fun unansweredReadsLowerTheConnectionScore() {
        val status = DeviceDataRepo.instance.rtkStatusData
        RoverDataLooper.updateDeviceStatus(session, status, 0)
        assertEquals(5, status.deviceConnectStatus)
        // With the device stopped the read gets no answer, which takes the score from 5 to 0 and
        // the rover offline.
        device.stop()
        RoverDataLooper.updateDeviceStatus(session, status, 0)
        assertEquals(0, status.deviceConnectStatus)
        assertFalse(status.isOnline)
    }
}
