package com.ralranix.agri.rtkbasesetting.logic

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.kit.widget.xrtk.cors.model.CorsUser
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.NtripCaster
import stubs.devices.XrtkDevice
import java.net.InetAddress
import java.net.Socket

/**
 * The CORS base source: signed in to a CORS caster with the base-source logic as its
 * callback, the caster's corrections reach the base station over its session, which then reports
 * an RTK solution, and the caster is told the station's position.
 */
@RunWith(RobolectricTestRunner::class)
class BaseSourceCorsApplyLogicTest {
    private lateinit var device: XrtkDevice
    private lateinit var session: ISession
    private lateinit var caster: NtripCaster
    private val endpoint = RTK.endpoint
    private val updater = UIUpdater(200)

    @Before
    fun start() {
        device = XrtkDevice(0, byteArrayOf(10, 0, 3, 9)).start()
        session = WiFiSession(WiFiLink(WiFiLinkOption().apply {
            remoteAddress = InetAddress.getLoopbackAddress()
            broadcastAddress = InetAddress.getLoopbackAddress()
            remotePort = device.port()
            localPort = 0
        }), WiFiSession.Option())
        session.open()
        RTK.session.session = session
        RTK.endpoint = UsbEndPoint(byteArrayOf(10, 0, 3, 9))
        caster = NtripCaster(0, "base-pw").account("farmer", "secret").start()
    }

    @After
    fun stop() {
        updater.stop()
        RTCMManger.getRTCMManger().loginOutCross()
        caster.stop()
        RTK.session.session = null
        RTK.endpoint = endpoint
        session.close()
        device.stop()
    }

    private fun waitFor(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        return check()
    }

    @Test
    fun casterCorrectionsReachTheStation() {
        // A reference station of the network feeds the mount point
        val source = Socket(InetAddress.getLoopbackAddress(), caster.port())
        source.getOutputStream().write("SOURCE base-pw /RTCM32\r\nSource-Agent: NTRIP stub\r\n\r\n".toByteArray())
        assertTrue(source.getInputStream().bufferedReader().readLine().startsWith("ICY 200"))

        // The base-station pages' updater reads the station's position into RTK.data
        updater.start()
        assertTrue(waitFor { RTK.data.online && RTK.data.status.latitude == 23.1 })
        RTCMManger.getRTCMManger().loginCross(CorsUser().apply {
            server = "127.0.0.1"; port = caster.port(); username = "farmer"; password = "secret"; mountPoint = "RTCM32"
        }, BaseSourceCorsApplyLogic())
        assertTrue(waitFor { RTCMManger.getRTCMManger().isCorsConnected })

        val rtcm = byteArrayOf(0xD3.toByte(), 0x00, 0x13, 0x3E, 0xD0.toByte(), 0x00, 0x03) + ByteArray(19)
        source.getOutputStream().write(rtcm)
        assertTrue(waitFor { device.rtcmBytes >= rtcm.size })
        assertTrue(waitFor { RTK.data.status.fixMode == 3 })
        // The caster was given the station's position: 23.1 N, 113.3 E
        assertTrue(caster.gga["RTCM32"]!!.contains(",2306.00000,N,11318.00000,E,"))
        source.close()
    }
}
