package com.ralranix.agri.operation.session.session

import com.a2.dorravia.util.Magic
import com.ralranix.agri.operation.session.core.OnReceivedIotMessagePushListener
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.link.iot.RemoteLink
import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.IotRelay
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Job D2: the app's IoT session signs in to the relay, a drone reached through it answers a
 * telemetry request, and the drone's pushed frames reach the push listener.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionTest {
    private lateinit var relay: IotRelay
    private lateinit var proxy: IotSessionProxy
    private lateinit var drone: Socket

    private fun signIn(socket: Socket, id: String, secret: String) {
        val ts = System.currentTimeMillis() / 1000
        val nonce = "n$ts"
        val sig = HexString.valueOf(Magic.HmacSHA1(secret, "$ts$nonce"), "")
        socket.getOutputStream().write("{\"client_id\":\"$id\",\"timestamp\":$ts,\"nonce\":\"$nonce\",\"signature\":\"$sig\"}\n".toByteArray())
    }

    @Before
    fun start() {
        relay = IotRelay(0, mapOf("app" to "app-secret", "fc01" to "fc-secret")).start()
        RemoteLink.SERVER_IP = "127.0.0.1"
        RemoteLink.SERVER_PORT = relay.port()
        RemoteLink.mClientId = "app"
        RemoteLink.mClientSecret = "app-secret"
        drone = Socket("127.0.0.1", relay.port())
        signIn(drone, "fc01", "fc-secret")
        proxy = IotSessionProxy(listOf("fc01"))
        proxy.start()
        val end = System.currentTimeMillis() + 5000
        while (!proxy.isSessionConnect() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @After
    fun stop() {
        proxy.stop()
        drone.close()
        relay.stop()
    }

    @Test
    fun droneAnswersThroughTheRelayAndPushesFrames() {
        assertTrue(proxy.isSessionConnect())
        val session = proxy.getSession() as RemoteSession
        val pushes = LinkedBlockingQueue<IotMessageResult>()
        session.setOnReceivedIotMessagePushListener(object : OnReceivedIotMessagePushListener {
            override fun onReceiveIotMessagePush(result: IotMessageResult) {
                pushes.add(result)
            }
        })

        // The drone side: answer the first FC command (telemetry, id 4) with a 48-byte reply.
        val reader = BufferedReader(InputStreamReader(drone.getInputStream()))
        Thread {
            reader.readLine() // sign-in answer
            val request = reader.readLine() ?: return@Thread
            assertTrue(request.contains("APP_FC_COMMAND"))
            val data = BufferConverter(48).apply { skip(28); putS32(231234567) }.buffer()
            val reply = HexString.valueOf(byteArrayOf(4, 9) + data, "")
            drone.getOutputStream().write("{\"id\":1,\"subject\":\"APP_FC_COMMAND\",\"to\":{\"device_id\":\"app\"},\"body\":\"$reply\"}\n".toByteArray())
            val battery = HexString.valueOf(byteArrayOf(0x14, 0x19, 1, 2, 3), "")
            drone.getOutputStream().write("{\"id\":2,\"subject\":\"UAVDP\",\"body\":\"$battery\"}\n".toByteArray())
        }.start()

        val fc = session.call(CommandManager.fcCommand.fcData).setTo(RemoteEndPoint("fc01")).timeout(3000).execute().result
        assertEquals(231234567, fc.Latitude)

        val push = pushes.poll(3, TimeUnit.SECONDS)!!
        assertEquals("fc01", push.from?.device_id)
        assertEquals("1419", HexString.valueOf(push.bodyBytes, 0, 2, ""))
    }
}
