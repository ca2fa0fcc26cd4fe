package com.ralranix.agri.operation.component.uav.detail

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.uav.detail.xlink.DetailFragmentXLink
import com.ralranix.agri.operation.component.uav.detail.xlink.XLinkNetworkApnDialog
import com.ralranix.agri.operation.component.uav.util.ModuleModel
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.emu.core.EmulatorTestSession
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.fc
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import com.xa.xdk.emu.device.uav.xp.module.HDLS2Module
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The XLink page of an emulated drone's detail dialog shows the networks its XLink 5-in-1
 * module reports, and a network row's APN dialog sets the APN of that SIM on the drone.
 */
@RunWith(RobolectricTestRunner::class)
class DetailXLinkTest {
    private val emu = EmulatorTestSession()
    private lateinit var uav: Uav

    @Before
    fun start() {
        emu.startLocal()
        uav = emu.deploy("771400000006")
        // the dialog picks its pages when it opens: the drone's module list has come in by then
        assertTrue(waitFor(8000) { ModuleModel.isXLink5in1(uav) })
    }

    @After
    fun stop() {
        emu.stop()
    }

    @Test
    fun xlinkPageShowsTheNetworksAndSetsAnApn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val (detail, page) = DetailPages.open<DetailFragmentXLink>(activity, uav)
        val pager = detail.requireView().requireViewById<ViewPager>(R.id.viewpager)
        val xlink = pager.currentItem
        val network1 = page.requireView().requireViewById<TextSaoItem>(R.id.item_link_network1)
        // the first SIM is in 4G on China Mobile, its link down while it has no APN
        assertTrue(waitFor(8000) { network1.text == "中国移动 4G" })
        assertEquals("Xlink network status error2", network1.description.toString())

        network1.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = detail.childFragmentManager.findFragmentByTag("XLinkNetworkApnDialog") as XLinkNetworkApnDialog
        val view = dialog.requireView()
        view.requireViewById<EditText>(R.id.et_apn).setText("cmnet")
        view.requireViewById<EditText>(R.id.et_name).setText("user")
        // without a password nothing is sent and the dialog stays
        view.requireViewById<Button>(R.id.btn_ok).performClick()
        assertEquals("APN设置参数为不完整", (ShadowToast.getLatestToast().view as TextView).text)
        view.requireViewById<EditText>(R.id.et_pwd).setText("secret")
        view.requireViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(waitFor(8000) { detail.childFragmentManager.findFragmentByTag("XLinkNetworkApnDialog") == null })
        val apn = fc(6).getModule<HDLS2Module>(5)!!.apns[0]
        assertNotNull(apn)
        assertEquals(listOf("cmnet", "user", "secret"), listOf(apn!!.apn, apn.name, apn.pwd))
        assertNull(fc(6).getModule<HDLS2Module>(5)!!.apns[1])

        // back on the page, the SIM's link is up
        pager.currentItem = 0
        ShadowLooper.idleMainLooper()
        pager.currentItem = xlink
        assertTrue(waitFor(8000) { network1.description.isEmpty() })
    }
}
