/*
 * Starts a local IotRelay that knows two client ids with their secrets, and points RemoteLink's
 * static server address and app credentials at it. Setup then connects a raw socket signed in as
 * the drone and starts an IotSessionProxy for that drone id, waiting up to five seconds for it to
 * connect. Tests exchange newline-terminated JSON lines over the drone socket. Teardown undoes the
 * home activity, database and account state only when a test created home, then stops the proxy,
 * the drone socket and the relay in that order.
 */
package com.ralranix.agri.operation.session.session

import com.a2.dorravia.util.Magic
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.core.OnReceivedIotMessagePushListener
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.link.iot.RemoteLink
import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import stubs.devices.IotRelay
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The app's IoT session signs in to the relay, a drone reached through it answers a
 * telemetry request, and the drone's pushed frames reach the push listener; home opens that
 * session for its deployed drones, whose pushed battery reaches the drone's data.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionTest {
    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    private var home: ActivityController<HomeActivity>? = null
    /**
     * Captured when the test object is built, so teardown can restore the global user that the
     * home test replaces.
     */
    private val before = OperationGlobal.user
    private lateinit var relay: IotRelay
    private lateinit var proxy: IotSessionProxy
    private lateinit var drone: Socket

    /**
     * Signs in with one JSON line holding a timestamp in seconds, a nonce built from it, and an
     * HMAC-SHA1 of timestamp followed by nonce, keyed with the secret and hex-encoded without
     * separators.
     */
    private fun signIn(socket: Socket, id: String, secret: String) {
        val ts = System.currentTimeMillis() / 1000
        val nonce = "n$ts"
        val sig = HexString.valueOf(Magic.HmacSHA1(secret, "$ts$nonce"), "")
        socket.getOutputStream().write("{\"client_id\":\"$id\",\"timestamp\":$ts,\"nonce\":\"$nonce\",\"signature\":\"$sig\"}\n".toByteArray())
    }

    @Before
    fun start() {
        relay = IotRelay(0, mapOf("app" to "app-secret", "0A0B0C" to "fc-secret")).start()
        // RemoteLink's server and credentials are static, so they must be set before the proxy
        // starts.
        RemoteLink.SERVER_IP = "127.0.0.1"
        RemoteLink.SERVER_PORT = relay.port()
        RemoteLink.mClientId = "app"
        RemoteLink.mClientSecret = "app-secret"
        drone = Socket("127.0.0.1", relay.port())
        signIn(drone, "0A0B0C", "fc-secret")
        proxy = IotSessionProxy(listOf("0A0B0C"))
        proxy.start()
        val end = System.currentTimeMillis() + 5000
        // Polls every 10 ms until the proxy reports it is connected or five seconds pass; each
        // test checks the connection where it needs it.
        while (!proxy.isSessionConnect() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @After
    fun stop() {
        home?.pause()?.stop()?.destroy()
        if (home != null) {
            UavManager.clear()
            PrivateDB.closeDatabase()
            AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
            OperationGlobal.user = before
        }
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
            // The first line the drone reads is the relay's answer to its sign-in; the second is
            // the forwarded request.
            reader.readLine() // sign-in answer
            val request = reader.readLine() ?: return@Thread
            assertTrue(request.contains("APP_FC_COMMAND"))
            // A 48-byte body with 231234567 written as a signed 32-bit value after 28 skipped
            // bytes; the app must decode that offset as Latitude.
            val data = BufferConverter(48).apply { skip(28); putS32(231234567) }.buffer()
            val reply = HexString.valueOf(byteArrayOf(4, 9) + data, "")
            drone.getOutputStream().write("{\"id\":1,\"subject\":\"APP_FC_COMMAND\",\"to\":{\"device_id\":\"app\"},\"body\":\"$reply\"}\n".toByteArray())
            // This second line has subject UAVDP and is a push, not an answer; its body begins
            // 0x14 0x19, checked below as the hex string 1419.
            val battery = HexString.valueOf(byteArrayOf(0x14, 0x19, 1, 2, 3), "")
            drone.getOutputStream().write("{\"id\":2,\"subject\":\"UAVDP\",\"body\":\"$battery\"}\n".toByteArray())
        }.start()

        val fc = session.call(CommandManager.fcCommand.fcData).setTo(RemoteEndPoint("0A0B0C")).timeout(3000).execute().result
        assertEquals(231234567, fc.Latitude)

        // poll returns null after three seconds without a push, and the !! then fails the test.
        val push = pushes.poll(3, TimeUnit.SECONDS)!!
        assertEquals("0A0B0C", push.from?.device_id)
        assertEquals("1419", HexString.valueOf(push.bodyBytes, 0, 2, ""))
    }

    @Test
    fun statusListenerLearnsTheOpenAndTheRefusalAfterAllAttempts() {
        val outcomes = LinkedBlockingQueue<String>()
        val listener = object : ISessionProxy.OnSessionStatusListener {
            override fun onOpenSuccess() {
                outcomes.add("open")
            }

            override fun onOpenFault(error: ISessionProxy.SessionError) {
                outcomes.add("fault: ${error.cause?.message}")
            }

            override fun onDisconnect() {
            }
        }
        // One listener serves both proxies, so the outcomes arrive in order: open with the right
        // secret, then the fault.
        val opened = IotSessionProxy(listOf("0A0B0C")).apply { setOnSessionStatusListener(listener); start() }
        assertEquals("open", outcomes.poll(5, TimeUnit.SECONDS))
        opened.stop()

        // The relay refuses every sign-in made with a wrong secret
        RemoteLink.mClientSecret = "wrong-secret"
        val refused = IotSessionProxy(listOf("0A0B0C")).apply { setOnSessionStatusListener(listener); start() }
        // The 15-second wait covers all the proxy's attempts before it reports the fault, and the
        // fault's cause must carry the relay's refusal text.
        assertEquals("fault: iot auth failed: bad signature", outcomes.poll(15, TimeUnit.SECONDS))
        refused.stop()
    }

    @Test
    fun homeOpensTheRelaySessionAndTheDeployedDronesPushedBatteryReachesIt() {
        val app = RuntimeEnvironment.getApplication()
        // The signed-in user, as the restarted app finds it
        val user = User().apply { guid = "u1"; username = "ann"; name = "Ann"; accessToken = "t" }
        // Login, the global user and the private database are set in this order before home
        // starts; teardown undoes each of them only because home is set.
        AccountManager.getInstance().login(user)
        OperationGlobal.user = UserImpl(user)
        PrivateDB.closeDatabase()
        PrivateDB.init(app, "u1", "")
        // The account's drone, whose flight controller id is the drone's id at the relay
        PrivateDB.getDatabase().uavDao().insertAll(listOf(UavEntity().apply { sn = "7711000000001"; fcId = "0a0b0c"; name = "P20" }))
        assertTrue(UavManager.load().deploy("7711000000001"))
        UavManager.saveDeploys()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // waitFor polls for up to eight seconds until home has opened the remote session.
        assertTrue("remote session", waitFor(8000) { SessionManager.isRemoteSessionOpen() })

        // The drone pushes its battery: cmd 0x14 0x19, then the status, 52.3 V
        val battery = BufferConverter(66).apply { putU8(0x14); putU8(0x19); putU8(1); putU8(0); putU16(523) }.buffer()
        drone.getOutputStream().write("{\"id\":3,\"subject\":\"UAVDP\",\"body\":\"${HexString.valueOf(battery, "")}\"}\n".toByteArray())
        assertTrue(waitFor(5000) { UavManager.getUavByFcId("0A0B0C")?.batteryData?.voltage == 52.3 })
    }
}
