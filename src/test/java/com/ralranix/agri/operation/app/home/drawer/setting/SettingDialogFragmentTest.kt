package com.ralranix.agri.operation.app.home.drawer.setting

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.auth.ui.TeamManageDialogFragment
import com.ralranix.agri.base.widget.dialog.OKDialog
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.session.util.AppExecutors
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings (A.md 20): a switch is written to the user settings file and read back at the next start; logout; switch team (A.md 8); About (A.md 21). */
@RunWith(RobolectricTestRunner::class)
class SettingDialogFragmentTest {
    private var before = false

    @After
    fun restore() {
        AppConfig.USER.CONTINUED_MISSION = before
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
    }

    @Test
    fun theContinuedMissionSwitchIsSavedAndTheCacheSizesShow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppConfig.load(activity)
        before = AppConfig.USER.CONTINUED_MISSION
        val dialog = SettingDialogFragment()
        dialog.show(activity.supportFragmentManager, "SETTING")
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.requireView()
        view.findViewById<SwitchSaoItem>(R.id.item_setting_operation_continued_mission)!!.findViewById<android.view.View>(R.id.sw_switch)!!.performClick()
        assertEquals(!before, AppConfig.USER.CONTINUED_MISSION)
        // the settings file is written on the disk thread: wait for it
        val written = CountDownLatch(1)
        AppExecutors.DISK_IO.execute { written.countDown() }
        written.await(5, TimeUnit.SECONDS)
        AppConfig.load(activity)
        assertEquals(!before, AppConfig.USER.CONTINUED_MISSION)

        val deadline = System.currentTimeMillis() + 5000
        val mapCache = view.findViewById<TextSaoItem>(R.id.btn_clear_map_cache)!!
        while (!mapCache.text.toString().endsWith("MB") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(mapCache.text.toString().endsWith("MB"))
    }

    @Test
    fun logoutSignsOutAndLeaves() {
        AccountManager.getInstance().login(User().apply { guid = "u1"; username = "ann"; name = "Ann"; accessToken = "t" })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = SettingDialogFragment()
        dialog.show(activity.supportFragmentManager, "SETTING")
        shadowOf(Looper.getMainLooper()).idle()

        dialog.requireView().findViewById<View>(R.id.operation_btn_logout)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = activity.supportFragmentManager.fragments.filterIsInstance<YesNoDialog>().single()
        confirm.requireView().findViewById<View>(R.id.btn_yes)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // (the login screen is opened through ARouter's own context, which stays the first application of the JVM)
        assertFalse(AccountManager.getInstance().isLogin)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndTheTermsOfService() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = SettingDialogFragment()
        dialog.show(activity.supportFragmentManager, "SETTING")
        shadowOf(Looper.getMainLooper()).idle()

        dialog.requireView().findViewById<View>(R.id.btn_about)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val about = activity.supportFragmentManager.fragments.filterIsInstance<AboutDialogFragment>().single()
        val version = about.requireView().findViewById<TextView>(R.id.tv_app_version)!!.text.toString()
        assertTrue(version, version.startsWith("v1.0.0\n\nBuild 674\n\n"))
        about.requireView().findViewById<View>(R.id.tv_terms_of_service)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is OKDialog })
    }

    @Test
    fun switchTeamOpensTheTeamDialogOfTheAccount() {
        AccountManager.getInstance().myTeam.apply { guid = "t1"; name = "North field crew" }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = SettingDialogFragment()
        dialog.show(activity.supportFragmentManager, "SETTING")
        shadowOf(Looper.getMainLooper()).idle()

        val row = dialog.requireView().findViewById<TextSaoItem>(R.id.btn_switch_team)!!
        assertEquals("North field crew", row.text.toString())
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val team = activity.supportFragmentManager.fragments.filterIsInstance<TeamManageDialogFragment>().single()
        val message = team.requireDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("Your team: North field crew"))
    }
}
