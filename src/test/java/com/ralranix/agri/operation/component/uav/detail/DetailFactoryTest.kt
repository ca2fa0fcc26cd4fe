package com.ralranix.agri.operation.component.uav.detail

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.config.FactoryConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.debug.DebugDialog
import com.ralranix.agri.operation.component.debug.FactoryConfigDialog
import com.ralranix.agri.operation.component.uav.detail.factory.DetailFragmentFactory
import com.ralranix.agri.operation.component.uav.detail.factory.FactoryMotorCheckFragment
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfig2Data
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.device.uav.xp.module.ESCModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The motor-check switch of the debug menu's factory dialog gives the detail dialog of an
 * emulated drone its factory page, whose frame buttons set the drone's product type and whose motor
 * check samples the drone's motors.
 */
@RunWith(RobolectricTestRunner::class)
class DetailFactoryTest {
    private val emu = EmulatorTestSession()
    private lateinit var uav: Uav
    private lateinit var activity: FragmentActivity

    @Before
    fun start() {
        emu.startLocal()
        uav = emu.deploy("771400000006")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // The flags are process-wide: later tests find them as the app starts
        AppConfig.FACTORY = FactoryConfig()
        emu.stop()
    }

    @Test
    fun frameButtonSetsTheProductTypeOfTheFcAndItsEscs() {
        // the FC holds gains and positions of its own, which the fix sends back unchanged
        fc(6).fcConfig = SetFCConfig2Data().apply { RollGain = 1.5f; ProductType = 8; GPSPositionZ = -7 }.buffer
        openFactoryPage().requireView().requireViewById<Button>(R.id.btn_model_p30_2019).performClick()
        assertTrue(waitFor(15000) { (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString() == "设置完毕，请重启无人机" })
        val config = FCConfig2Data().apply { setBuffer(fc(6).fcConfig) }
        assertEquals(6, config.ProductType)
        assertEquals(1.5f, config.RollGain, 0f)
        assertEquals(-7, config.GPSPositionZ)
        assertEquals(listOf(6, 6, 6, 6), fc(6).modules.filterIsInstance<ESCModule>().map { it.productType })
    }

    @Test
    fun motorCheckSamplesTheMotorsOfTheDrone() {
        val page = openFactoryPage()
        page.requireView().requireViewById<Button>(R.id.btn_check).performClick()
        ShadowLooper.idleMainLooper()
        val view = page.childFragmentManager.fragments.filterIsInstance<FactoryMotorCheckFragment>().single().requireView()
        // for the 30 s check the motors turn each about 100 rpm faster than the one before, M2 at a changing speed;
        // they turn before the check starts, so that no sample of standing motors is taken
        var n = 0
        fc(6).powerSystem.speed = intArrayOf(4000, 4100, 4200, 4300, 0, 0, 0, 0)
        view.requireViewById<Button>(R.id.btn_check).performClick()
        assertTrue(waitFor(40000) {
            fc(6).powerSystem.speed = intArrayOf(4000, 4100 + n++ % 20, 4200, 4300, 0, 0, 0, 0)
            view.requireViewById<TextView>(R.id.tv_status).text.toString() == "检测完毕"
        })
        assertTrue(view.requireViewById<TextView>(R.id.tv_sample_count).text.toString().toInt() >= 30)
        assertEquals("300", view.requireViewById<TextView>(R.id.tv_max_diff_rpm).text.toString())
        assertEquals("M1,M4", view.requireViewById<TextView>(R.id.tv_max_diff_units).text.toString())
        assertEquals("正常", view.requireViewById<TextView>(R.id.tv_result).text.toString())
    }

    /**
     * Turns the motor check on in the debug menu's factory dialog, as a user does, closes the
     * dialogs and opens the drone's detail dialog on its factory page.
     */
    private fun openFactoryPage(): DetailFragmentFactory {
        val menu = DebugDialog()
        menu.show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        menu.requireView().requireViewById<Button>(R.id.btn_option_factory).performClick()
        ShadowLooper.idleMainLooper()
        val factory = activity.supportFragmentManager.fragments.filterIsInstance<FactoryConfigDialog>().single()
        val list = factory.requireView().requireViewById<RecyclerView>(R.id.rv_options)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        list.getChildAt(0).requireViewById<SwitchCompat>(R.id.sw).performClick()
        factory.dismiss()
        menu.dismiss()
        ShadowLooper.idleMainLooper()

        return DetailPages.open<DetailFragmentFactory>(activity, uav).second
    }
}
