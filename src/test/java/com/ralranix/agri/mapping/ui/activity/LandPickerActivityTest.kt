/*
 * Seeds two synced lands into the local database and opens LandPickerActivity. Each test selects
 * one land, either from the full list or from a keyword search, then presses next and reads the
 * result intent. The result carries CHOOSE_LAND as a JSON array string of containerFieldGuid
 * values rather than fieldGuid values. Both tests repeat the app-level setup of Res, Cloud and
 * AppModuleHandler before ServerRegistry's repo is used, and both poll the main looper while the
 * lists load asynchronously.
 */
package com.ralranix.agri.mapping.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.mapping.AppModuleHandler
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.adapter.LandAdapter
import com.ralranix.cloud.Cloud
import com.xa.xdk.common.Res
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/** The land picker lists the synced lands and hands back the chosen ones' container guids. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LandPickerActivityTest {

    @Test
    fun theChosenLandsComeBackAsAJsonArrayOfContainerGuids() {
        val app = RuntimeEnvironment.getApplication()
        // What AgriApp does before it starts the modules.
        Res.init(app)
        Cloud.init(app)
        AppModuleHandler().init(app)
        // The repo is taken only after the three inits above have run.
        val repo = ServerRegistry.getInstance().dataRepo
        // The inserts run on a worker thread because Room rejects database access on the main
        // thread. get() blocks until both rows are written, so the activity opens with them in
        // place.
        Executors.newSingleThreadExecutor().submit {
            listOf("north", "south").forEachIndexed { i, name ->
                repo.insertLandV5(LandV5Data().apply {
                    id = i + 1L
                    fieldGuid = "field-$name"
                    containerFieldGuid = "container-$name"
                    this.name = name
                    status = LandStatusEnum.SYNC.type
                    // The two rows get different update times (0 and 1). The test later finds
                    // south by name, so it does not rely on their order.
                    updateMicrots = i.toLong()
                })
            }
        }.get()

        val activity = Robolectric.buildActivity(LandPickerActivity::class.java,
            Intent(app, LandPickerActivity::class.java).putExtra("TITLE", "import")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_lands)!!
        // Up to 200 rounds of draining the main looper and sleeping 20 ms, about 4 s in all,
        // stopping as soon as both lands are in the adapter.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((list.adapter?.itemCount ?: 0) >= 2) break
            Thread.sleep(20)
        }
        val adapter = list.adapter as LandAdapter
        assertEquals(2, adapter.itemCount)
        // South is located by name because the list's order is not asserted.
        val south = (0 until 2).first { adapter.getItemAt(it)?.name == "south" }
        // Selection goes through the adapter's selector rather than a tap on the row.
        adapter.selector.setSelected(south, true)
        activity.findViewById<Button>(R.id.mapping_btn_land_next)!!.performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Element 0 of the parsed array must be the container guid of the selected land.
        assertEquals("container-south", JSONArray(result.getStringExtra(LandPickerActivity.CHOOSE_LAND)).getString(0))
    }

    @Test
    fun aLandChosenAmongTheSearchResultsComesBack() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        Cloud.init(app)
        AppModuleHandler().init(app)
        val repo = ServerRegistry.getInstance().dataRepo
        Executors.newSingleThreadExecutor().submit {
            listOf("north", "south").forEachIndexed { i, name ->
                repo.insertLandV5(LandV5Data().apply {
                    id = i + 1L
                    fieldGuid = "field-$name"
                    containerFieldGuid = "container-$name"
                    this.name = name
                    status = LandStatusEnum.SYNC.type
                    updateMicrots = i.toLong()
                })
            }
        }.get()
        val activity = Robolectric.buildActivity(LandPickerActivity::class.java,
            Intent(app, LandPickerActivity::class.java).putExtra("TITLE", "import")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_lands)!!
        // Same polling as the first test, written as a lambda that takes its stop condition.
        val idle = { done: () -> Boolean ->
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) break
                Thread.sleep(20)
            }
        }
        idle { (list.adapter?.itemCount ?: 0) >= 2 }

        activity.findViewById<TextView>(R.id.btn_search)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val keyword = activity.findViewById<EditText>(R.id.et_search_bar_keyword)!!
        keyword.setText("south")
        // Sends the keyboard's search action to the keyword field.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The list must have switched to searchLandsAdapter and hold only the match for south
        // before index 0 is selected. Otherwise index 0 could belong to the full list.
        idle { list.adapter === activity.searchLandsAdapter && list.adapter!!.itemCount == 1 }
        assertEquals(1, activity.searchLandsAdapter.itemCount)
        activity.searchLandsAdapter.selector.setSelected(0, true)
        activity.findViewById<Button>(R.id.mapping_btn_land_next)!!.performClick()

        // Compared as the raw string, so the JSON array must hold exactly this one element.
        assertEquals("[\"container-south\"]", shadowOf(activity).resultIntent.getStringExtra(LandPickerActivity.CHOOSE_LAND))
    }
}
