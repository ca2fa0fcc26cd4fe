/*
 * Starts HomeActivity under Robolectric against a local cloud server in three scenarios. The first
 * checks the fragments and drawer after login, the second the express editor overlay with its
 * debug flag on. The third checks, at phone size, the map's bounds and its centring on a land
 * picked from a contract's land list. Each test logs in, either directly or through UserFlow, and
 * drives the main looper by hand. tearDown finishes the activity if one was built, closes the user
 * flow and logs out.
 */
package com.ralranix.agri.operation.app.home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.app.UserFlow
import com.ralranix.agri.mapping.MappingCloudFixture
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.navigation.ui.SlidingMenuFragment
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.app.home.drawer.setting.SettingDialogFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.etc.express.ExpressRouteEditorOverlay
import com.ralranix.agri.operation.component.map.view.MapFragment
import com.ralranix.agri.operation.component.task.contract.ContractBarFragment
import com.ralranix.agri.operation.component.task.contract.ContractDialog
import com.ralranix.agri.operation.component.task.land.LandListFragmentV2
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.agri.model.NewContractBody
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The operation home: the map, the contract bar and, on the avatar tap, the drawer; the express overlay. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    @get:Rule
    val cloud = CloudServerRule()

    /**
     * Stays null in the phone-size test, which gets its activity from UserFlow, so tearDown skips
     * it.
     */
    private var controller: ActivityController<HomeActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        UserFlow.close()
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
    }

    @Test
    fun homeShowsTheMapTheContractBarAndTheDrawer() {
        // Login comes before building the activity so home starts signed in.
        AccountManager.getInstance().login(User().apply { guid = "u1"; username = "ann"; name = "Ann"; accessToken = "t" })
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller!!.get()
        shadowOf(Looper.getMainLooper()).idle()

        val fragments = activity.supportFragmentManager.fragments
        assertTrue(fragments.any { it is HomeFragment })
        assertTrue(fragments.any { it is MapFragment })
        assertTrue(fragments.any { it is ContractBarFragment })
        assertTrue(fragments.any { it is SlidingMenuFragment })
        // The map is also registered as the "map" component, which the later tests read it from.
        assertNotNull(Components.of(activity).get<Any>("map"))

        val drawer = activity.findViewById<DrawerLayout>(R.id.main_drawer)!!
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        activity.findViewById<View>(R.id.ib_avater)!!.performClick()
        // The drawer slides in as frames are drawn; Robolectric draws none, so once the slide's time has
        // passed, run what a frame runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // home marks its own item, Operation, as the current module
        val items = ArrayList<View>()
        // findViewsWithText matches text containing the string, ignoring case, so single() also
        // asserts that no other drawer view carries it.
        activity.findViewById<View>(R.id.operation_drawer_content)!!.findViewsWithText(items, "Operation", View.FIND_VIEWS_WITH_TEXT)
        assertTrue(items.single().isSelected)

        // the drawer's Settings item shows the settings dialog over home
        items.clear()
        activity.findViewById<View>(R.id.operation_drawer_content)!!.findViewsWithText(items, "Settings", View.FIND_VIEWS_WITH_TEXT)
        items.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is SettingDialogFragment })
    }

    @Test
    fun theExpressDebugFlagPutsTheExpressEditorOnTheHomeMapOnce() {
        // The flag is global, so the finally block turns it off even when an assertion fails.
        AppConfig.DEBUG.DEV_EXPRESS = true
        try {
            AccountManager.getInstance().login(User().apply { guid = "u1"; username = "ann"; name = "Ann"; accessToken = "t" })
            controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val map = Components.of(controller!!.get()).get<Any>("map") as IMap
            val express = map.overlayManager.getOverlay("MAP_OVERLAY_EXPRESS")
            assertTrue(express is ExpressRouteEditorOverlay)
            // the next resume finds it and adds no second one
            controller!!.pause().resume()
            // and lays the map out again 100 ms later, while home is still there
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // assertSame checks it is the same instance, not just another overlay of the same
            // type.
            assertSame(express, map.overlayManager.getOverlay("MAP_OVERLAY_EXPRESS"))
            assertEquals(1, map.overlayManager.overlays().count { it is ExpressRouteEditorOverlay })
        } finally {
            AppConfig.DEBUG.DEV_EXPRESS = false
        }
    }

    /**
     * Each step advances looper time by 50 ms and sleeps 10 ms of real time, for up to 15 s of
     * wall time. It returns the final check so callers can assert on it.
     */
    private fun await(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return check()
    }

    /**
     * At a phone's size (1080 x 1920), the map keeps the screen under the top bar and above the UAV
     * strip; the contract's land list, from the cloud, centres the map on the land tapped.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun onAPhoneTheMapFillsHomeAndALandTappedInTheListIsCentred() {
        // The token, contract and land are created through the cloud API before sign-in, so home
        // loads them.
        val token = Cloud.AUTH.login("grower", "secret").execute().body()!!.data!!.access_token
        val contract = Cloud.AGRI.saveContract(token, NewContractBody().apply { name = "North farm" }).execute().body()!!.data!!
        Cloud.AGRI.saveContractLand(token, contract.guid, MappingCloudFixture.land("Plot 1", 23.0, 113.0)).execute()
        val home = UserFlow.signInToHome("grower").get() as HomeActivity
        val map = Components.of(home).get<Any>("map") as IMap
        // 360 dp by 640 dp at xxhdpi (x3) is 1080 x 1920 px. The width must be the full 1080,
        // while the height only has to exceed 1200, since the top bar and the UAV strip take the
        // rest.
        assertTrue("map ${map.view.width} x ${map.view.height}", await { map.view.width == 1080 && map.view.height > 1200 })

        home.findViewById<View>(R.id.btn_contracts)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one contract dialog is shown.
        val contracts = home.supportFragmentManager.fragments.filterIsInstance<ContractDialog>().single()
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        assertTrue(await { contracts.findViewHolderForAdapterPosition(0) != null })
        contracts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The land list fragment appears only after the contract tap, so rows looks it up again on
        // every call.
        fun rows() = (home.supportFragmentManager.findFragmentByTag(LandListFragmentV2::class.java.simpleName) as LandListFragmentV2?)
            ?.view?.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(await { rows()?.findViewHolderForAdapterPosition(0) != null })
        val rows = rows()!!
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the triangle's box is centred at 23.0005, 113.0005
        assertEquals(23.0005, map.camera.center.latitude, 1e-4)
        assertEquals(113.0005, map.camera.center.longitude, 1e-4)
    }
}
