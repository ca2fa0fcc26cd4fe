/*
 * Covers home's Settings dialog, shown either inside a signed-in home built by UserFlow or on a
 * bare activity, against a stub cloud server. The home tests switch users across a logout and
 * restart home through the area unit, then read contracts and settings from the new home. The
 * bare-activity tests flip the continued-mission switch and reload it, log out, open About and
 * open the team dialog. Tests that flip the switch store its old value in before. restore writes
 * that value back after destroying home, closing UserFlow and the private database, and logging
 * out.
 */
package com.ralranix.agri.operation.app.home.drawer.setting

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.app.UserFlow
import com.ralranix.agri.auth.ui.TeamManageDialogFragment
import com.ralranix.agri.base.widget.dialog.OKDialog
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.HomeFragment
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.component.task.contract.ContractDialog
import com.ralranix.agri.operation.view.dialog.select.ListSelectDialog
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.CloudServerRule
import com.ralranix.cloud.agri.model.NewContractBody
import com.ralranix.agri.operation.session.util.AppExecutors
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Settings: a switch is written to the user settings file and read back at the next start; logout; switch team; About. */
@RunWith(RobolectricTestRunner::class)
class SettingDialogFragmentTest {
    /**
     * Tests that never set it leave it false, so restore then sets the continued-mission setting
     * to false.
     */
    private var before = false

    @get:Rule
    val cloud = CloudServerRule()

    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    private var home: ActivityController<HomeActivity>? = null

    @After
    fun restore() {
        // Home is destroyed before the database is closed and the account logged out.
        home?.pause()?.stop()?.destroy()
        UserFlow.close()
        PrivateDB.closeDatabase()
        AppConfig.USER.CONTINUED_MISSION = before
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
    }

    /** Home's Settings, opened from its drawer. */
    private fun settings(): SettingDialogFragment {
        // single() fails if Settings is not showing, or is showing twice.
        UserFlow.drawerItem(home!!.get(), "Settings")
        return home!!.get().supportFragmentManager.fragments.filterIsInstance<SettingDialogFragment>().single()
    }

    /** The names in the list of home's contracts dialog, once synced. */
    private fun contracts(): List<String> {
        // Polls for up to 10 s until the list has items and its first row is bound; if the list
        // stays empty, the result is an empty list. The dialog is dismissed before the names are
        // read from the list's bound rows.
        home!!.get().findViewById<View>(R.id.btn_contracts)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = home!!.get().supportFragmentManager.fragments.filterIsInstance<ContractDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        val deadline = System.currentTimeMillis() + 10_000
        while ((list.adapter!!.itemCount == 0 || list.findViewHolderForAdapterPosition(0) == null) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        dialog.dismiss()
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name)!!.text.toString() }
    }

    /** After a logout, the next user signed in gets their own data at home, none of the user before. */
    @Test
    fun theUserSignedInAfterALogoutSeesOnlyTheirOwnContracts() {
        val app = RuntimeEnvironment.getApplication()
        for (name in listOf("ann", "bob")) {
            // Each user gets one contract, saved with their own token and named after them.
            val token = Cloud.AUTH.login(name, "secret").execute().body()!!.data!!.access_token
            Cloud.AGRI.saveContract(token, NewContractBody().apply { this.name = "$name's farm" }).execute()
        }
        home = UserFlow.signInToHome("ann") as ActivityController<HomeActivity>
        // The first user signed in sees only their own contract.
        assertEquals(listOf("ann's farm"), contracts())

        settings().requireView().findViewById<View>(R.id.operation_btn_logout)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirms the logout.
        home!!.get().supportFragmentManager.fragments.filterIsInstance<YesNoDialog>().single()
            .requireView().findViewById<View>(R.id.btn_yes)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The old home is destroyed before the next sign-in, which starts from the activity that
        // the logout launched.
        home!!.pause().stop().destroy()
        home = UserFlow.signInToHome("bob", UserFlow.start(shadowOf(app).nextStartedActivity)) as ActivityController<HomeActivity>
        assertEquals(listOf("bob's farm"), contracts())
    }

    /**
     * The area unit restarts home, which reads the settings as they were last saved, even while the
     * disk is still writing them.
     */
    @Test
    fun theHomeThatTheAreaUnitRestartsReadsTheSettingsLastSaved() {
        val app = RuntimeEnvironment.getApplication()
        home = UserFlow.signInToHome("ann") as ActivityController<HomeActivity>
        val settings = settings()
        before = AppConfig.USER.CONTINUED_MISSION
        settings.requireView().findViewById<View>(R.id.btn_area_unit)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val units = home!!.get().supportFragmentManager.findFragmentByTag("DIALOG") as ListSelectDialog
        // Picks the first of positions 0 to 2 that is not selected, so confirming changes the
        // unit.
        val other = (0 until 3).first { !units.getAdapter()!!.isSelected(it) }
        units.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.findViewHolderForAdapterPosition(other)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // a slow disk: the switch's save waits behind this
        AppExecutors.DISK_IO.execute { Thread.sleep(1500) }
        // The switch is flipped while the disk thread sleeps, and the unit is confirmed right
        // after.
        settings.requireView().findViewById<SwitchSaoItem>(R.id.item_setting_operation_continued_mission)!!
            .findViewById<View>(R.id.sw_switch)!!.performClick()
        units.requireView().findViewById<View>(R.id.btn_yes)!!.performClick()
        // The restart intent is taken before the old home is destroyed, then started anew through
        // UserFlow.
        val restart = shadowOf(home!!.get()).nextStartedActivity
        home!!.pause().stop().destroy()
        @Suppress("UNCHECKED_CAST")
        home = UserFlow.start(restart) as ActivityController<HomeActivity>
        assertTrue(home!!.get().supportFragmentManager.fragments.any { it is HomeFragment })
        assertEquals(!before, AppConfig.USER.CONTINUED_MISSION)
    }

    @Test
    fun theContinuedMissionSwitchIsSavedAndTheCacheSizesShow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Loaded first so that before is read from the settings file.
        AppConfig.load(activity)
        before = AppConfig.USER.CONTINUED_MISSION
        val dialog = SettingDialogFragment()
        dialog.show(activity.supportFragmentManager, "SETTING")
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.requireView()
        view.findViewById<SwitchSaoItem>(R.id.item_setting_operation_continued_mission)!!.findViewById<android.view.View>(R.id.sw_switch)!!.performClick()
        // The switch changes AppConfig at once; only the file write waits for the disk thread.
        assertEquals(!before, AppConfig.USER.CONTINUED_MISSION)
        // the settings file is written on the disk thread: wait for it
        val written = CountDownLatch(1)
        // The latch is queued behind the save, so this relies on DISK_IO running its tasks in the
        // order given. The wait gives up after 5 s without failing.
        AppExecutors.DISK_IO.execute { written.countDown() }
        written.await(5, TimeUnit.SECONDS)
        // Reloading from the file shows that the switch was saved.
        AppConfig.load(activity)
        assertEquals(!before, AppConfig.USER.CONTINUED_MISSION)

        val deadline = System.currentTimeMillis() + 5000
        val mapCache = view.findViewById<TextSaoItem>(R.id.btn_clear_map_cache)!!
        // Polls for up to 5 s until the map cache row shows a size in MB.
        while (!mapCache.text.toString().endsWith("MB") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(mapCache.text.toString().endsWith("MB"))
    }

    @Test
    fun logoutSignsOutAndLeaves() {
        // A user is put into the account by hand, since no home signs one in here.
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
    fun aboutShowsTheVersionTheModulesAndTheTermsOfService() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = SettingDialogFragment()
        dialog.show(activity.supportFragmentManager, "SETTING")
        shadowOf(Looper.getMainLooper()).idle()

        dialog.requireView().findViewById<View>(R.id.btn_about)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val about = activity.supportFragmentManager.fragments.filterIsInstance<AboutDialogFragment>().single()
        val version = about.requireView().findViewById<TextView>(R.id.tv_app_version)!!.text.toString()
        // The version text must begin with the app version and the build number, each followed by
        // a blank line.
        assertTrue(version, version.startsWith("v1.0.0\n\nBuild 674\n\n"))
        // the modules that the app's start ran, each with its version
        val modules = about.requireView().findViewById<RecyclerView>(R.id.rv_module)!!
        assertEquals(
            listOf("作业 1.0.0", "作业记录 1.0.0", "地块 1.0.4", "Rtk Base Setting 1.0.0", "XStation 1.0.0"),
            (0 until modules.adapter!!.itemCount).map {
                // Each row is scrolled into view and the looper advanced in 20 ms steps, for up to
                // 5 s, until the row is bound, since only bound rows have views to read.
                modules.scrollToPosition(it)
                val deadline = System.currentTimeMillis() + 5000
                while (modules.findViewHolderForAdapterPosition(it) == null && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
                }
                val row = modules.findViewHolderForAdapterPosition(it)!!.itemView
                "${row.findViewById<TextView>(R.id.tv_module_name)!!.text} ${row.findViewById<TextView>(R.id.tv_module_version)!!.text}"
            }
        )
        // The terms of service open an OKDialog on the activity.
        about.requireView().findViewById<View>(R.id.tv_terms_of_service)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is OKDialog })
    }

    @Test
    fun switchTeamOpensTheTeamDialogOfTheAccount() {
        // The account's team is named before the dialog is shown, and the row must show that name.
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
        // The team dialog's message must start with that team name.
        val message = team.requireDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("Your team: North field crew"))
    }
}
