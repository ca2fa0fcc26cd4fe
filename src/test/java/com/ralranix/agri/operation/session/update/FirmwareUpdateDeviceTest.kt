/*
 * Each test calls connect to start a FirmwareDevice for one XLink address, open a loopback WiFi
 * session to its port, and get the end point to send to. The update helper writes a random
 * firmware file of the given size and runs an updater built by the lambda with a shared Recorder.
 * It requires UPDATE_OK as the last status and returns the file's bytes for comparison with what
 * the device stored. Teardown closes the session and then the device.
 */
package com.ralranix.agri.operation.session.update

import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.update.FirmwareUpdateEmulatorTest.Recorder
import com.ralranix.agri.operation.session.update.fc.FCFirmwareUpdater
import com.ralranix.agri.operation.session.update.dispenser.Update5AFirmwareUpdater
import com.ralranix.agri.operation.session.update.fc.FCXLinkFirmwareUpdater
import com.ralranix.agri.operation.session.update.wg.WGFirmwareUpdater
import com.ralranix.agri.operation.session.update.wg.WGRCFirmwareUpdater
import com.ralranix.agri.operation.session.update.wg.WGXLinkEndPointFirmwareUpdater
import com.ralranix.agri.operation.session.update.xrtk.XRTKFirmwareUpdater
import com.ralranix.agri.operation.session.update.xrtk.XRTKXLinkFirmwareUpdater
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.FirmwareDevice
import java.io.File
import java.net.InetAddress
import kotlin.random.Random

/**
 * Firmware upgrades of the devices the emulator lacks (WG1 gateway, WG1 remote, XRTK
 * base station, DT / XStation, the 5A update): a file the test writes goes over a WiFi session to the device
 * stand-in, whose answers end the update; the stand-in then holds the same bytes.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateDeviceTest {
    /**
     * Nullable and set by connect, so teardown closes whichever device the test started.
     */
    private var device: FirmwareDevice? = null
    private lateinit var session: WiFiSession

    private fun connect(address: String): XLinkEndPoint {
        val stand = FirmwareDevice(XLinkEndPoint.parse(address)).start()
        device = stand
        val option = WiFiLinkOption().apply {
            remoteAddress = InetAddress.getByName("127.0.0.1")
            remotePort = stand.port()
            localPort = 0
        }
        session = WiFiSession(WiFiLink(option), WiFiSession.Option())
        session.open()
        return XLinkEndPoint(address)
    }

    /**
     * Random is seeded with the size, so a given size yields the same bytes on every run;
     * deleteOnExit removes the file when the JVM exits.
     */
    private fun firmware(size: Int): File = File.createTempFile("firmware", ".bin").apply {
        writeBytes(Random(size).nextBytes(size))
        deleteOnExit()
    }

    private fun update(updater: (File, OnUpdateListener) -> IUpdater, size: Int): ByteArray {
        val file = firmware(size)
        val recorder = Recorder()
        // The status list is checked right after start returns, so start must run the transfer to
        // its end before returning.
        updater(file, recorder).start()
        assertEquals(IUpdater.Status.UPDATE_OK, recorder.statuses.last())
        return file.readBytes()
    }

    @After
    fun stop() {
        session.close()
        device?.close()
    }

    @Test
    fun wgGatewayTakesMainAndXLinkFirmware() {
        val wg = connect("10.0.5.1")
        val main = update({ f, l -> WGFirmwareUpdater(1, session, wg, f, l) }, 900)
        // Main firmware is stored under type 1, the number passed to the updater, while XLink
        // radio firmware is stored under BootFirmwareUpdater.TYPE_XLINK.
        assertArrayEquals(main, device!!.receiver.firmware[1])
        val radio = update({ f, l -> WGXLinkEndPointFirmwareUpdater(session, wg, f, l) }, 260)
        assertArrayEquals(radio, device!!.receiver.firmware[BootFirmwareUpdater.TYPE_XLINK])
    }

    @Test
    fun wgRemoteTakesItsFirmware() {
        val rc = connect("10.0.5.2")
        val main = update({ f, l -> WGRCFirmwareUpdater(1, session, rc, f, l) }, 400)
        assertArrayEquals(main, device!!.receiver.firmware[1])
    }

    @Test
    fun xrtkStationTakesMain4GAndXLinkFirmware() {
        val station = connect("10.0.3.5")
        val main = update({ f, l -> XRTKFirmwareUpdater(0, session, station, f, l) }, 640)
        // Types 0 and 2 go to the same station one after the other, and each is stored under its
        // own key, so the three transfers do not overwrite each other.
        val modem = update({ f, l -> XRTKFirmwareUpdater(2, session, station, f, l) }, 129)
        val radio = update({ f, l -> XRTKXLinkFirmwareUpdater(session, station, f, l) }, 128)
        assertArrayEquals(main, device!!.receiver.firmware[0])
        assertArrayEquals(modem, device!!.receiver.firmware[2])
        assertArrayEquals(radio, device!!.receiver.firmware[BootFirmwareUpdater.TYPE_XLINK])
    }

    @Test
    fun dtStoresModuleFirmwareAndTakesXLinkFirmware() {
        val dt = connect("10.0.7.1")
        val module = update({ f, l -> FCFirmwareUpdater(session, dt, f, "/FW/m5.fw", l) }, 333)
        // The FC updater writes the firmware as a file at the given path, so it is checked in the
        // device's files map rather than in its firmware map.
        assertArrayEquals(module, device!!.files["/FW/m5.fw"])
        val radio = update({ f, l -> FCXLinkFirmwareUpdater(session, dt, f, l) }, 300)
        assertArrayEquals(radio, device!!.receiver.firmware[BootFirmwareUpdater.TYPE_XLINK])
    }

    @Test
    fun update5AFramesCarryTheFileToTheModule() {
        val dt = connect("10.0.7.2")
        // Three packs of up to 800 bytes; the last is sent without waiting for an answer.
        val file = update({ f, l -> Update5AFirmwareUpdater(Update5AFirmwareUpdater.MODULE_TYPE_DT, session, dt, f, l) }, 2000)
        val end = System.currentTimeMillis() + 2000
        // The last pack gets no answer, so UPDATE_OK can come before the device has stored the
        // file; this loop polls every 10 ms for up to two seconds.
        while (device!!.update5A[Update5AFirmwareUpdater.MODULE_TYPE_DT] == null && System.currentTimeMillis() < end) Thread.sleep(10)
        assertArrayEquals(file, device!!.update5A[Update5AFirmwareUpdater.MODULE_TYPE_DT])
    }
}
