/*
 * Runs the XRTK protocol against a local XrtkDevice over a real WiFi session on the loopback
 * interface. Each test starts a fresh device, points a WiFiLinkOption at the port the device
 * reports, and opens the session; teardown closes the session and then stops the device. Calls
 * come from the XRTKProtocol interface created by XRTKProtocolRetrofit and go to a USB end point
 * whose address equals the device's four address bytes. The last test runs XRTKProtocolAdapter
 * directly on a ReceivedBufferQueue, without the session.
 */
package com.ralranix.agri.operation.session.protocol.xrtk

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.dt.ReceivedBufferQueue
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.operation.session.session.WiFiSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.XrtkDevice
import java.net.InetAddress

/**
 * The app's XRTK protocol (XRTKProtocol through XRTKProtocolRetrofit) over a WiFi session to the
 * XRTK device stand-in: status and configuration reads decode, writes change what the device
 * reports.
 */
@RunWith(RobolectricTestRunner::class)
class XRTKProtocolDeviceTest {
    private lateinit var device: XrtkDevice
    private lateinit var session: ISession
    private val api = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)
    /**
     * This address must match the four bytes the device is started with in setup.
     */
    private val rover = UsbEndPoint("10.0.3.5")

    @Before
    fun start() {
        // The first argument is 0, and the link takes the real port from device.port() afterwards.
        device = XrtkDevice(0, byteArrayOf(10, 0, 3, 5)).start()
        val option = WiFiLinkOption().apply {
            remoteAddress = InetAddress.getLoopbackAddress()
            broadcastAddress = InetAddress.getLoopbackAddress()
            remotePort = device.port()
            localPort = 0
        }
        session = WiFiSession(WiFiLink(option), WiFiSession.Option())
        session.open()
    }

    @After
    fun stop() {
        session.close()
        device.stop()
    }

    @Test
    fun roverStatusIsReadAndDecoded() {
        val status = session.call(api.deviceStatus).setTo(rover).timeout(1000).execute().notNullResult
        assertEquals(1, status.fix_mode)
        assertEquals(23.1, status.latitude, 1e-9)
        assertEquals(113.3, status.longitude, 1e-9)
        assertEquals(52300.0, status.altitude, 1e-9)
        assertEquals(18, status.satelliteNumber)
        assertEquals(12300, status.voltage)
        val info = session.call(api.deviceInfo).setTo(rover).timeout(1000).execute().notNullResult
        assertEquals("XRTKSTUB0001", String(info.SN))
        assertEquals("860000000000002", String(info.imei2))
    }

    @Test
    fun fixedBasePositionMakesTheStationABase() {
        // The low-apply of the base-station settings: station receives over SIM and network, the
        // RTK setting names a fixed base position; the station then reports fix 4.
        val station = session.call(api.stationConfig).setTo(rover).timeout(1000).execute().result as StationConfig
        // Both configs are read first and only one field of each is changed, so the writes below
        // send every other field back as the device reported it.
        station.Rtcm_Rx_Port = 5
        val config = session.call(api.rtkConfig).setTo(rover).timeout(1000).execute().result as RTKConfig
        config.pos_mode = 3
        config.Latitude = 22.5
        assertTrue(session.call(api.setStationConfig(station)).setTo(rover).timeout(1000).execute().booleanResult)
        assertTrue(session.call(api.setRTKConfig(config)).setTo(rover).timeout(1000).execute().booleanResult)
        val status = session.call(api.deviceStatus).setTo(rover).timeout(1000).execute().notNullResult
        assertEquals(4, status.fix_mode)
        assertEquals(22.5, status.latitude, 1e-9)
        // Reading the station config again shows that the port change was kept by the device, not
        // only acknowledged.
        assertEquals(5, (session.call(api.stationConfig).setTo(rover).timeout(1000).execute().result as StationConfig).rtcm_Rx_Port)
    }

    @Test
    fun correctionsGiveAFixAndTheTokenIsRenewed() {
        // The RTCM frame is sent with noWait, so execute returns without an answer; the 100 ms
        // sleep gives the device time to take the frame before status is read.
        session.call(api.sendRTCMFrame(ByteArray(40) { it.toByte() })).setTo(rover).noWait(true).execute()
        Thread.sleep(100)
        assertEquals(3, session.call(api.deviceStatus).setTo(rover).timeout(1000).execute().notNullResult.fix_mode)
        // The first getToken request must be accepted with result 1 and the device's current
        // token; the second, with different bytes, must come back with result 0.
        val token = session.call(api.getToken(ByteArray(4))).setTo(rover).timeout(1000).execute().notNullResult
        assertEquals(1, token.result)
        assertEquals(device.token, token.token)
        val refused = session.call(api.getToken(byteArrayOf(1, 2, 3, 4))).setTo(rover).timeout(1000).execute().notNullResult
        assertEquals(0, refused.result)
    }

    @Test
    fun findAnswerNamesAnRtkDevice() {
        // An answer to the first broadcast can come before the call listens; the repeats are heard.
        val answers = ArrayList<ByteArray>()
        // The find request is broadcast with two retries and a 300 ms timeout; each answer arrives
        // in onBroading and is added under the list's lock, and first() below throws if none came.
        session.call(DLSFindCommand(RawBuffer::class.java)).setTo(XLinkEndPoint("10.0.3.255")).retry(2).timeout(300)
            .asyncCall(object : com.ralranix.agri.operation.session.core.BroadCallback {
                override fun onBroading(buffer: ByteArray) {
                    synchronized(answers) { answers.add(buffer) }
                }

                override fun onBroadFinished(bufferList: MutableList<ByteArray>?) {}
                override fun onBroadStarted(success: Boolean) {}
            })
        val pack = DLSFindPack().apply { buffer = answers.first() }
        assertEquals(8, pack.deviceType)
        assertTrue(pack.ipAddress.contentEquals(byteArrayOf(10, 0, 3, 5)))
        // The description bytes are turned into a typed description chosen by the device type,
        // here cast to RTKDescription.
        val description = DescriptionFactory.create(pack.deviceType, pack.description!!) as RTKDescription
        assertEquals("XRTK-STUB", description.deviceName)
        assertEquals(7, description.stationId)
    }

    @Test
    fun adapterSkipsNoiseAndDropsDamagedFrames() {
        val good = XRTKPack(2, byteArrayOf(1, 2, 3)).buffer
        // The clone differs from the good frame only in the byte at index 7, so its start still
        // looks like a frame while its content no longer matches.
        val damaged = good.clone().also { it[7] = 9 }
        val queue = ReceivedBufferQueue()
        // The queue holds three junk bytes, then the damaged frame, then the good one; the first
        // resolver call must fail and the second must return the good pack, so a failure leaves
        // the queue positioned past the damaged frame.
        queue.put(byteArrayOf(0x11, 0xA5.toByte(), 0x00) + damaged + good)
        val adapter = XRTKProtocolAdapter()
        val first = runCatching { adapter.resolver(queue) }
        assertTrue(first.isFailure)
        val second = adapter.resolver(queue) as XRTKPack
        assertEquals(2, second.cmd)
        assertTrue(second.payload.contentEquals(byteArrayOf(1, 2, 3)))
    }
}
