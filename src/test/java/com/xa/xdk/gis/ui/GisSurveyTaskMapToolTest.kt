package com.xa.xdk.gis.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.widget.MapToolDialog
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.xa.xdk.gis.db.GisSurveyTaskManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The survey-task item of the map's tool panel closes the panel and slides in the task list. */
@RunWith(RobolectricTestRunner::class)
class GisSurveyTaskMapToolTest {
    @Test
    fun surveyTaskItemOpensTheTaskList() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Res.init(host)
        GisSurveyTaskManager.setDefault(host, "u1")
        val map = OsmMapImpl(host)
        val tools = MapToolDialog()
        tools.show(host.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        val tool = GisSurveyTaskMapTool.build(map, tools, host.supportFragmentManager)
        val view: View = tool.getView(host, MapManager.instance)
        view.findViewById<TextSaoItem>(R.id.item_surveyflight_task)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(tools.isAdded)
        assertTrue(host.supportFragmentManager.fragments.any { it is GisSurveyTaskListSlideDialog })
    }
}
