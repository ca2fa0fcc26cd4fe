package com.xa.xdk.emu.core

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.component.uav.UavDataLooper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.session.EmuSessionProxy
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.xa.xdk.common.Res
import com.xa.xdk.emu.device.rc.EmulatorRcACS2
import com.xa.xdk.emu.device.uav.xp.EmulatorUavXP2020
import com.xa.xdk.emu.device.uav.xp.module.FCModule
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * Test helper: starts the app's emulator on loopback, opens the app's emulator session to it (as
 * SessionManager.startEmuSessionV1 does: EmuLink from port 5354 to 6700, EmuSessionProxy) or the
 * app's local session, and stops both. stop() also puts the emulator's devices back as the app
 * registers them, so no flight, log, file or added device outlives the test.
 */
class EmulatorTestSession {
    private var proxy: EmuSessionProxy? = null
    private var local = false
    private var deployed = false

    /**
     * Starts the app's emulator as HomeFragment does, bound to loopback, and waits until it listens.
     */
    fun startEmulator() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        AppEmulatorManager.bindAddress = "127.0.0.1"
        AppEmulatorManager.startEmulator(app)
        assertTrue("emulator running", waitFor(5000) { AppEmulatorManager.emulator.isRunning() })
    }

    /**
     * Starts the emulator and gives the session of the app's emulator link to it.
     */
    fun open(): ISession {
        startEmulator()
        val option = EmuLinkOption()
            .withLocal(EmuEndPoint("127.0.0.1", AppEmulatorManager.DEFAULT_REMOTE_PORT))
            .withRemote(EmuEndPoint(InetAddress.getByName("127.0.0.1"), AppEmulatorManager.DEFAULT_EMULATOR_PORT))
        val proxy = EmuSessionProxy(EmuLink(option)).also { proxy = it }
        proxy.start()
        assertTrue("session connected", waitFor(5000) { proxy.isSessionConnect() })
        return proxy.getSession()!!
    }

    /**
     * With the practice setting on, starts the emulator and the app's local session to it, as the
     * home screen does.
     */
    fun startLocal() {
        startEmulator()
        AppConfig.USER_EMULATOR = true
        local = true
        SessionManager.startLocal(RuntimeEnvironment.getApplication())
        assertTrue("local session open", waitFor(5000) { SessionManager.isLocalSessionOpen() })
    }

    /**
     * With the local session open, deploys the emulated drone of serial number sn and starts the UAV data
     * looper, as home does, and waits until the looper reads the drone; stop() ends both.
     */
    fun deploy(sn: String): Uav {
        PrivateDB.init(RuntimeEnvironment.getApplication(), "uav-test", "")
        val uav = UavManager.load().getUavBySn(sn)!!
        assertTrue(UavManager.deploy(uav.sn))
        deployed = true
        UavDataLooper.INSTANCE.start()
        assertTrue(waitFor(8000) { uav.isOnline() })
        return uav
    }

    fun stop() {
        if (deployed) UavDataLooper.INSTANCE.stop()
        if (local) {
            SessionManager.stopLocal()
            AppConfig.USER_EMULATOR = false
            local = false
        }
        proxy?.stop()
        proxy = null
        AppEmulatorManager.emulator.stop()
        AppEmulatorManager.bindAddress = System.getProperty("agri.emulator.address")
        // The drones' motions are stopped and the roster is made anew, as AppEmulatorManager
        // registers it when first used.
        devices().filterIsInstance<EmulatorUavXP2020>().map { it.getController() as FCModule }.forEach {
            listOf(it.takeOffAction, it.routeAction, it.gohomeAction, it.landingAction, it.tapAndGoAction).forEach { action -> action.stop() }
        }
        devices().clear()
        (field("deviceHash").get(AppEmulatorManager.emulator) as MutableMap<*, *>).clear()
        AppEmulatorManager::class.java.getDeclaredMethod("registerDevices").apply { isAccessible = true }.invoke(AppEmulatorManager)
        if (deployed) {
            UavManager.clear()
            PrivateDB.closeDatabase()
            deployed = false
        }
    }

    companion object {
        private fun field(name: String) = Emulator::class.java.getDeclaredField(name).apply { isAccessible = true }

        private fun devices() = field("devices").get(AppEmulatorManager.emulator) as MutableList<*>

        /**
         * The flight controller of emulated drone n, to look into what the drone holds.
         */
        fun fc(n: Int): FCModule = devices().filterIsInstance<EmulatorUavXP2020>()
            .first { it.profile.address.toString() == "10.99.99.$n" }.getController() as FCModule

        /**
         * The emulated remote controller (ACS2), to look into what it holds.
         */
        fun rc(): EmulatorRcACS2 = devices().filterIsInstance<EmulatorRcACS2>().single()

        /**
         * The mesh endpoint of emulated drone n (1..9), as UavManager registers it.
         */
        fun drone(n: Int): IEndPoint = EndPointGroup().apply {
            add("mesh", DLSMeshEndPoint("10.99.99.$n", DLSLinkKeyStore()))
            setDefaultByKey("mesh")
        }

        /**
         * Waits up to ms for condition, running the main looper meanwhile.
         */
        fun waitFor(ms: Long = 5000, condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + ms
            while (!condition() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
                Thread.sleep(10)
            }
            return condition()
        }

        /** Runs [task] as its screen starts it and gives back its result; its error fails the test. */
        fun <T> run(task: SingleTask<T>): T? {
            var result: Any? = Unit
            task.success { result = it }.error { result = it }.start()
            return await { result }
        }

        /** Runs [task] as its screen starts it and gives back its result; its error fails the test. */
        fun <T> run(task: AbstractTask<T>): T? {
            var result: Any? = Unit
            task.onSuccess(object : AbstractTask.Action<T> {
                override fun call(t: T?) { result = t }
            }).onError(object : AbstractTask.Action<Throwable> {
                override fun call(t: Throwable?) { result = t }
            }).start()
            return await { result }
        }

        private fun <T> await(result: () -> Any?): T? {
            assertTrue("answered", waitFor(8000) { result() != Unit })
            val r = result()
            if (r is Throwable) throw AssertionError(r)
            @Suppress("UNCHECKED_CAST")
            return r as T?
        }
    }
}
