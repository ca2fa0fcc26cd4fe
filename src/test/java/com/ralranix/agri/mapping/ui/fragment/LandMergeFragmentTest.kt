package com.ralranix.agri.mapping.ui.fragment

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.mapping.AppModuleHandler
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.model.AiTaskLand
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.activity.AILandActivity
import com.ralranix.cloud.Cloud
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.Executors

/** B.md A4: two recognized lands side by side are merged into one outline and saved as one standard land. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LandMergeFragmentTest {

    private fun square(id: Int, west: Double) = AiTaskLand("task-1", "AI-1", "land", "",
        "POLYGON (($west 23.1, ${west + 0.001} 23.1, ${west + 0.001} 23.101, $west 23.101, $west 23.1))",
        null, id, 40.0, mutableListOf())

    private fun idle(ms: Long) {
        for (i in 0 until ms / 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun twoTouchingLandsBecomeOneStandardLandOfBothAreas() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        Cloud.init(app)
        AccountManager.getInstance().login(User().apply { guid = "farmer-1"; username = "farmer" })
        AppModuleHandler().init(app)
        val activity = Robolectric.buildActivity(AILandActivity::class.java).setup().get()
        // As AITaskLandFragment hands over the selected lands.
        val merge = LandMergeFragment().apply { setLands(listOf(square(1, 113.300), square(2, 113.301))) }
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.mapping_vg_ai_land_task_second_board_container, merge).commitNow()
        idle(1500)
        merge.requireView().findViewById<Button>(R.id.mapping_btn_merge_land_save)!!.performClick()
        idle(100)
        val name = activity.supportFragmentManager.findFragmentByTag("EditTextDialog") as EditTextDialog
        name.requireView().findViewById<EditText>(com.xa.xdk.R.id.et_text)!!.setText("merged")
        name.requireView().findViewById<Button>(com.xa.xdk.R.id.btn_yes)!!.performClick()
        idle(500)

        val lands = Executors.newSingleThreadExecutor().submit<List<LandV5Data>> {
            ServerRegistry.getInstance().dataRepo.queryLandByKeyword("%merged%")
        }.get()
        assertEquals(1, lands.size)
        val land = lands[0]
        assertEquals(LandEnum.STANDER.type, land.type)
        // Each square is about 102 m x 111 m.
        assertEquals(2 * 102.3 * 110.7, land.boundAreaSize, 600.0)
    }
}
