package com.ralranix.agri.mapping.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.app.UserFlow
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.dialog.MenuDialogFragment
import com.ralranix.agri.mapping.ui.fragment.AITaskLandFragment
import com.ralranix.agri.mapping.ui.fragment.NewAILandTaskFragment
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.gis.model.AiTaskRequestBean
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.geo.LatLng
import com.vividsolutions.jts.io.WKTReader
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.ralranix.cloud.CloudServerRule
import java.util.concurrent.Executors

/**
 * AI land recognition from the program's start: signed in through the login form, home's drawer
 * opens Lands and its new-land menu the AI land screen; the recognition runs on the stand-in GIS host.
 */
@RunWith(RobolectricTestRunner::class)
class AILandActivityTest {
    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    @get:Rule
    val cloud = CloudServerRule(gis = true)

    @After
    fun tearDown() {
        UserFlow.close()
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())
    }

    @Test
    fun todaysTaskIsListedAndDeletedFromItsMenu() {
        val guid = newTask("grower")
        val screen = openAiLand("grower")
        val row = tasks(screen).getChildAt(0)
        assertEquals(todaysTasks(guid).single().taskName, row.findViewById<TextView>(R.id.tv_item_ai_task_name)!!.text.toString())

        taskMenu(screen, screen.getString(R.string.mappping_ai_land_task_delete_task))
        val confirm = screen.supportFragmentManager.fragments.filterIsInstance<ConfirmDialogFragment>().single()
        UserFlow.tap(confirm.requireView(), "OK")
        assertTrue(waitFor(10000) { tasks(screen, wait = false).adapter!!.itemCount == 0 })
        assertTrue(todaysTasks(guid).isEmpty())
    }

    @Test
    fun anAreaDrawnOnTheMapBecomesALandTaskWhoseResultIsFramed() {
        val screen = openAiLand("surveyor")
        screen.findViewById<View>(R.id.mapping_btn_ai_land_task_new)!!.performClick()
        ShadowLooper.idleMainLooper()
        val draw = screen.supportFragmentManager.fragments.filterIsInstance<NewAILandTaskFragment>().single().requireView()
        // at zoom 17, the map moved under the crosshair to each corner in turn, each one recorded
        val corners = listOf(29.8800 to 106.5200, 29.8800 to 106.5230, 29.8825 to 106.5232, 29.8826 to 106.5198)
        val map = screen.getMap()
        map.camera.zoomTo(17.0)
        for ((lat, lng) in corners) {
            map.camera.setCenter(LatLng(lat, lng))
            draw.findViewById<View>(R.id.mapping_btn_new_ai_task_record)!!.performClick()
        }
        draw.findViewById<View>(R.id.mapping_btn_new_ai_land_task_create)!!.performClick()
        ShadowLooper.idleMainLooper()
        val types = screen.supportFragmentManager.fragments.filterIsInstance<MenuDialogFragment>().single()
        UserFlow.tap(types.requireView(), screen.getString(R.string.mapping_common_stander_farmland))

        val row = tasks(screen).getChildAt(0)
        val guid = AccountManager.getInstance().user.guid
        val task = todaysTasks(guid).single()
        assertEquals(task.taskName, row.findViewById<TextView>(R.id.tv_item_ai_task_name)!!.text.toString())
        assertEquals("land", task.recognitionType)
        // the drawn area, in square degrees (as near as the map's centre gives it)
        assertEquals(8.16e-6, WKTReader().read(task.extent).area, 2e-8)

        // the recognition done, the list pulled down
        Thread.sleep(RECOGNITION_MS)
        screen.findViewById<BGARefreshLayout>(R.id.mapping_vg_ai_land_task_refresh)!!.beginRefreshing()
        assertTrue("recognised", waitFor(10000) {
            tasks(screen).getChildAt(0).findViewById<TextView>(R.id.tv_item_ai_task_progress)!!.text.toString() == "100%"
        })
        // the map takes the screen under its boards, higher than the 50 dp border that the result frames the task in
        // (osmdroid never ends fitting a box into less)
        val content = screen.findViewById<View>(android.R.id.content)!!
        val mapAt = IntArray(2).also { map.view.getLocationInWindow(it) }
        val contentAt = IntArray(2).also { content.getLocationInWindow(it) }
        assertEquals("the map from the screen's top", contentAt.toList(), mapAt.toList())
        assertEquals("the map across the screen", content.width, map.view.width)
        assertTrue("the map ${map.view.height} px high", map.view.height > 2 * 50 * screen.resources.displayMetrics.density)

        taskMenu(screen, screen.getString(R.string.mapping_ai_land_task_check_result))
        // the result frames the task: each corner on the map, at a field's zoom
        assertTrue("framed", waitFor(10000) {
            corners.all { (lat, lng) -> map.projection.toPixels(lat, lng).let { it.x in 0.0..map.view.width - 1.0 && it.y in 0.0..map.view.height - 1.0 } }
        })
        assertTrue("zoom ${map.zoom}", map.zoom > 14)
    }

    @Test
    fun theRecognisedLandsOfATaskAreSavedAsStandardLands() {
        newTask("grower")
        Thread.sleep(RECOGNITION_MS)
        val screen = openAiLand("grower")
        val result = checkResult(screen)
        result.requireView().findViewById<View>(R.id.mapping_btn_ai_task_land_save_land)!!.performClick()
        assertTrue(waitFor(10000) { landsNamed("%AI%").size == 2 })
        val lands = landsNamed("%AI%")
        assertTrue(lands.all { it.type == LandEnum.STANDER.type })
        // the two halves of the drawn area
        assertEquals(AREA_M2, lands.sumOf { it.boundAreaSize }, 700.0)
        assertTrue(waitFor { screen.supportFragmentManager.fragments.none { it is AITaskLandFragment } })
    }

    companion object {
        /** The area of each task here: 0.003 degrees of longitude by 0.002 of latitude at 23.1 N, in m². */
        const val AREA = "POLYGON ((113.3 23.1, 113.303 23.1, 113.303 23.102, 113.3 23.102, 113.3 23.1))"
        const val AREA_M2 = 307.2 * 221.2
        /** How long the stand-in takes to recognise a task's lands. */
        const val RECOGNITION_MS = 3100L

        /** A land-recognition task of user's over AREA, made earlier today; returns the user's guid. */
        fun newTask(user: String): String {
            val guid = XARequest(Cloud.AUTH.login(user, "secret")).execute()!!.guid
            XARequest(Cloud.XGIS.createAITask(guid, AiTaskRequestBean().apply {
                extent = AREA
                userUuid = guid
                userName = user
            })).execute()
            return guid
        }

        private fun todaysTasks(guid: String) = XARequest(Cloud.XGIS.getTodayAITasks(guid)).execute()!!.tasks.orEmpty()

        /** From the launcher: user signs in through the login form, opens Lands from the drawer, then AI land from its new-land menu. */
        fun openAiLand(user: String): AILandActivity {
            val home = UserFlow.signInToHome(user).get()
            val lands = UserFlow.drawer(home, "Lands").get()
            lands.findViewById<View>(R.id.btn_new_land)!!.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(2)!!.performClick()
            return UserFlow.next(lands).get() as AILandActivity
        }

        /** The screen's task list, once it shows a task (or at once). */
        private fun tasks(screen: AILandActivity, wait: Boolean = true): RecyclerView {
            val list = screen.findViewById<RecyclerView>(R.id.mapping_rcv_ai_land_task)!!
            if (wait) assertTrue("a task listed", waitFor(10000) { list.childCount > 0 })
            return list
        }

        /** The first task's more button, then the item titled title of the menu that it shows. */
        private fun taskMenu(screen: AILandActivity, title: String) {
            tasks(screen).getChildAt(0).findViewById<View>(R.id.mapping_btn_ai_task_more)!!.performClick()
            ShadowLooper.idleMainLooper()
            val menu = screen.supportFragmentManager.fragments.filterIsInstance<MenuDialogFragment>().single()
            UserFlow.tap(menu.requireView(), title)
        }

        /** The first task's "check result", then "all" once its lands are in; returns that result screen. */
        fun checkResult(screen: AILandActivity): AITaskLandFragment {
            taskMenu(screen, screen.getString(R.string.mapping_ai_land_task_check_result))
            val result = screen.supportFragmentManager.fragments.filterIsInstance<AITaskLandFragment>().single()
            val selected = result.requireView().findViewById<TextView>(R.id.mapping_tv_ai_task_land_title)!!
            assertTrue("both lands selected", waitFor(10000) {
                result.requireView().findViewById<View>(R.id.mapping_btn_ai_task_land_all)!!.performClick()
                selected.text.toString() == "2"
            })
            return result
        }

        /** The lands stored on the phone whose name is like pattern (Room answers off the main thread). */
        fun landsNamed(pattern: String): List<LandV5Data> = Executors.newSingleThreadExecutor().submit<List<LandV5Data>> {
            ServerRegistry.getInstance().dataRepo.queryLandByKeyword(pattern)
        }.get()
    }
}
