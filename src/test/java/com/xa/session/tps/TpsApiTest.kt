package com.xa.session.tps

import com.xa.tps.tool.UdpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.TpsDevice
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Route upload to a TPS ground device, as RouteUploadClickListener runs it: start (UDP), the file
 * (TCP), end, start mission; the stand-in device takes it on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class TpsApiTest {
    private lateinit var device: TpsDevice
    private lateinit var link: TpsLink

    private fun freePort(): Int = ServerSocket(0).use { it.localPort }

    @Before
    fun start() {
        device = TpsDevice(freePort(), freePort()).start()
        link = TpsLink(TpsLink.Option(freePort()))
        link.open()
    }

    @After
    fun stop() {
        link.close()
        device.stop()
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        return condition()
    }

    @Test
    fun routeFileReachesTheDeviceAndItsMissionStarts() {
        val file = File.createTempFile("route", ".tps").apply { writeBytes(ByteArray(100_000) { (it % 251).toByte() }) }
        TpsApi.startTransfer(link, "127.0.0.1", device.udpPort(), file.absolutePath)
        assertTrue(waitFor { device.announcedSize == file.length() })
        assertEquals(file.name, device.announcedName)

        TpsApi.transferFile("127.0.0.1", device.tcpPort(), file.absolutePath)
        assertTrue(waitFor { device.receivedBytes().size == file.length().toInt() })
        assertArrayEquals(file.readBytes(), device.receivedBytes())

        TpsApi.endTransfer(link, "127.0.0.1", device.udpPort())
        assertTrue(waitFor { device.transferEnded })
        TpsApi.startMission(link, "127.0.0.1", device.udpPort(), file.name)
        assertTrue(waitFor { device.missionFile == file.name })
    }

    @Test
    fun udpClientReceivesTheDeviceReply() {
        val client = UdpClient(freePort())
        client.start()
        try {
            // End of transfer (0x0502, little-endian); the device answers it with an R1 pack.
            client.sendPack("127.0.0.1", device.udpPort(), byteArrayOf(0x02, 0x05, 0, 0))
            assertTrue(waitFor { device.transferEnded })
            val reply = Executors.newSingleThreadExecutor().submit<ByteArray?> { client.recv() }.get(3, TimeUnit.SECONDS)!!
            assertEquals(TpsPack.PREFIX_R1, (reply[0].toInt() and 0xff) or ((reply[1].toInt() and 0xff) shl 8))
        } finally {
            client.stop()
        }
    }
}
