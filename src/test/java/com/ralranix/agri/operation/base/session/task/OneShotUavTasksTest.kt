package com.ralranix.agri.operation.base.session.task

import com.ralranix.agri.operation.base.model.uav.FCConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.run
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.device.uav.xp.module.ESCModule
import com.xa.xdk.emu.device.uav.xp.module.SprayModule
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The one-shot commands that the take-off, spray, module and FC-setting screens send to a deployed
 * emulated drone over the local session (the power page's fix too), each checked by what the drone then holds or answers.
 */
@RunWith(RobolectricTestRunner::class)
class OneShotUavTasksTest {
    private val emu = EmulatorTestSession()
    private lateinit var uav: Uav

    @Before
    fun start() {
        emu.startLocal()
        // the user's settings, which the home screen opens for the signed-in user
        SettingHelper.init(RuntimeEnvironment.getApplication(), "user-1")
        uav = emu.deploy("771400000006")
    }

    @After
    fun stop() = emu.stop()

    @Test
    fun searchLightAndAirExpellingReachTheSprayer() {
        val spray = fc(6).getModule<SprayModule>(10)!!
        // the looper's own first spray-config write is done before the light is switched
        assertTrue(waitFor(8000) { uav.sprayData.configUpdated })
        assertEquals(true, run(SetSearchLightTask().setUav(uav).setLightUp(true)))
        assertEquals(100, spray.searchlightBrightness)
        // The pumps run at the given rate for the given time, then stop.
        var done: Boolean? = null
        ExpelAirTask().setUav(uav).setPumpRate(500).setTime(1500).onSuccess(object : AbstractTask.Action<Boolean> {
            override fun call(t: Boolean?) { done = t }
        }).start()
        assertTrue(waitFor(8000) { spray.pumpSpeed.all { it == 500 } })
        assertTrue(waitFor(8000) { done == true })
        assertArrayEquals(IntArray(4), spray.pumpSpeed)
    }

    @Test
    fun modulesAreListedAndTheImuCalibrates() {
        val modules = run(GetUavModulesTask(uav))!!
        val sprayer = fc(6).getModule<SprayModule>(10)!!
        assertTrue(fc(6).modules.all { m -> modules.any { it.type == m.modType } })
        assertEquals(sprayer.modHardwareVersion, modules.first { it.type == 10 }.hardwareVersion)
        assertEquals(sprayer.modHardwareVersion, uav.sprayData.hardwareVersion)
        assertEquals(3, run(CalibrateIMUTask(uav)))
        assertEquals(3, fc(6).insCalibration)
    }

    @Test
    fun fcSettingsAreWrittenAndReset() {
        val config = FCConfig().apply { rollGain = 1.5f; stickMode = 2; gPSPositionZ = -7 }
        assertEquals(true, run(SetFCConfigTask(uav, false, config)))
        val held = FCConfig2Data().apply { setBuffer(fc(6).fcConfig) }
        assertEquals(1.5f, held.RollGain, 0f)
        assertEquals(2, held.StickMode)
        assertEquals(-7, held.GPSPositionZ)
        // the default button writes the defaults whatever the dialog holds
        assertEquals(true, run(SetFCConfigTask(uav, true, config)))
        assertEquals(1f, FCConfig2Data().apply { setBuffer(fc(6).fcConfig) }.RollGain, 0f)
    }

    @Test
    fun powerFixGivesTheFcAndEscsTheProductTypeOfTheSerialNumber() {
        // the emulated drone's FC holds no product type yet, so it does not match its serial number
        val fixed = mutableListOf<Int>()
        var result: Any? = null
        PowerFixTask(uav).onProgress(AbstractProgressTask.Action<FixProgress> { if (it.status == FixProgress.SUCCESS) fixed.add(it.index) })
            .onSuccess(AbstractProgressTask.Action<Boolean> { result = it })
            .onError(AbstractProgressTask.Action<Throwable> { result = it }).start()
        assertTrue(waitFor(15000) { result != null })
        assertEquals(true, result)
        val type = UavModelUtil.getProductType(uav.sn!!)
        assertEquals(type, FCConfig2Data().apply { setBuffer(fc(6).fcConfig) }.ProductType)
        assertEquals(listOf(0, 1, 2, 3), fixed)
        assertTrue(fc(6).modules.filterIsInstance<ESCModule>().all { it.productType == type })
    }
}
