package com.ralranix.agri.mapping.ui.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.mapping.AppModuleHandler
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.SplitLine
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.geo.LatLng
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.cloud.Cloud
import com.xa.xdk.common.Res
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/**
 * B.md R5/S1/S4/S13: the land editor opens a new standard land, records boundary points at the HD
 * map's crosshair with the record button, and divides the land along a split line.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MappingActivityTest {

    @After
    fun restoreTheTileLayer() {
        MapManager.getInstance().config.tile = 1
    }

    private fun await(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openNewLand(): MappingActivity {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        Cloud.init(app)
        AccountManager.getInstance().login(User().apply { guid = "farmer-1"; username = "farmer" })
        AppModuleHandler().init(app)
        val land = SurveyLand.newInstance("east", "farmer-1", LandEnum.STANDER, LandSourceEnum.HMAP)
        Executors.newSingleThreadExecutor().submit {
            ServerRegistry.getInstance().dataRepo.insertLandV5(
                LandFactory.createLandV5Data(land).apply { status = LandStatusEnum.INIT.type })
        }.get()
        // The crosshair source and an HD tile layer, as the mapping source dialog and layer tool set them.
        EasyStoreHelper.getEasyStore().put("mapping_source_type", LandSourceEnum.HMAP.type)
        MapManager.getInstance().config.tile = 2

        val intent = Intent(app, MappingActivity::class.java)
            .putExtra("land_guid", land.fieldGuid)
            .putExtra("land_edit_type", 1)
            .putExtra("lat", 23.1)
            .putExtra("lng", 113.3)
            .putExtra("level", 18.0)
        val activity = Robolectric.buildActivity(MappingActivity::class.java, intent).setup().get()
        await { runCatching { activity.getMappingManager() }.isSuccess }
        assertEquals("east", activity.getMappingManager().surveyLand.name)
        return activity
    }

    /** Moves the crosshair to lat/lng and presses record; waits until the boundary has n points. */
    private fun recordAt(activity: MappingActivity, lat: Double, lng: Double, n: Int) {
        activity.getMap().camera.setCenter(LatLng(lat, lng))
        activity.recordBtn.performClick()
        await { activity.getMappingManager().bounds.firstOrNull()?.points?.size == n }
    }

    @Test
    fun theRecordButtonTakesABoundaryPointAtTheCrosshair() {
        val activity = openNewLand()
        recordAt(activity, 23.1, 113.3, 1)
        val point = activity.getMappingManager().bounds[0].points[0]
        assertEquals(23.1, point.latitude, 1e-5)
        assertEquals(113.3, point.longitude, 1e-5)
        assertEquals(LandSourceEnum.HMAP.type, point.source)
    }

    @Test
    fun aSplitLineAcrossTheLandDividesItInTwo() {
        val activity = openNewLand()
        recordAt(activity, 23.100, 113.300, 1)
        recordAt(activity, 23.100, 113.303, 2)
        recordAt(activity, 23.103, 113.303, 3)
        recordAt(activity, 23.103, 113.300, 4)
        val manager = activity.getMappingManager()
        // A line drawn across the middle, as LandSplitFragment adds it point by point at the crosshair.
        manager.addSplitLine(SplitLine(1, mutableListOf(LatLng(23.1015, 113.299), LatLng(23.1015, 113.304))))
        activity.splitLand()
        assertEquals(2, manager.splitRegions.size)
    }
}
