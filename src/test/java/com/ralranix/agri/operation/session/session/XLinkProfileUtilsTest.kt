/*
 * Checks XLinkProfileUtils against a local XrtkDevice over a loopback WiFi session, opened before
 * each test; teardown closes the session and stops the device. The first test runs in order: ping,
 * read the version, write a mesh address and mesh id, read the profile back, then turn
 * configuration mode on through the device's own xlinkConfig bytes and exit it. The second test
 * reads the same version register raw and parses the frame itself.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSReadPack
import com.ralranix.agri.operation.session.util.BitConvert
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.XrtkDevice
import java.net.InetAddress

/**
 * The WiFi gateway's XLink module configuration as the device pages and the rover connection use
 * it: version, profile, the mesh address written over WiFi, configuration mode.
 */
@RunWith(RobolectricTestRunner::class)
class XLinkProfileUtilsTest {
    private lateinit var gateway: XrtkDevice
    private lateinit var session: ISession

    @Before
    fun start() {
        gateway = XrtkDevice(0, byteArrayOf(10, 0, 3, 5)).start()
        val option = WiFiLinkOption().apply {
            remoteAddress = InetAddress.getLoopbackAddress()
            remotePort = gateway.port()
            localPort = 0
        }
        session = WiFiSession(WiFiLink(option), WiFiSession.Option())
        session.open()
    }

    @After
    fun stop() {
        session.close()
        gateway.stop()
    }

    @Test
    fun gatewayProfileIsReadAndWritten() {
        XLinkProfileUtils.ping(session, 500, 2)
        assertEquals(0x01020005L, XLinkProfileUtils.readVersion(session))
        XLinkProfileUtils.writeConfigByWiFi(session, byteArrayOf(10, 1, 2, 3), byteArrayOf(1, 2, 3, 4))
        // The profile read back must hold the address and id just written, with channel 1.
        val profile = XLinkProfileUtils.readConfig(session)
        assertEquals(1, profile.channel)
        assertArrayEquals(byteArrayOf(10, 1, 2, 3), profile.meshAddress)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), profile.meshId)
        // Setting byte 1 of the device's configuration directly turns configuration mode on
        // without any command, so isConfigModeEnabled reads that state, and exitConfigMode must
        // then clear it.
        gateway.xlinkConfig[1] = 1
        assertTrue(XLinkProfileUtils.isConfigModeEnabled(session))
        XLinkProfileUtils.exitConfigMode(session, 2, false)
        assertFalse(XLinkProfileUtils.isConfigModeEnabled(session))
    }

    @Test
    fun remoteReadGivesTheWholeFrame() {
        // Reads four bytes at register 0x24 from the remote end; the payload's first u32 must
        // equal the version readVersion returned above.
        val raw = session.call(XLinkHSCommands.readRemoteConfig(0x24, 4)).setTo(XLinkEndPoint("10.0.3.5")).timeout(500).execute().result!!
        assertEquals(0x01020005L, BitConvert.toU32(XLinkHSReadPack.from(raw.buffer).payload, 0))
    }
}
