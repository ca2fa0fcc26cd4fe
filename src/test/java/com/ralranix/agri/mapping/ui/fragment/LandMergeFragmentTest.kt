/*
 * Runs the AI land flow end to end against a local cloud server with GIS on. It creates a task for
 * a user, waits out the recognition time, opens the AI land screen and its result, then merges,
 * names and saves the lands. Finally it looks the stored land up by name to check its type and
 * area. The two rules provide the record upload service and the cloud server; tearDown closes the
 * user flow and logs out so the next test starts signed out.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.app.UserFlow
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.ui.activity.AILandActivityTest
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.xa.xdk.emu.core.EmulatorTestSession.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.ralranix.cloud.CloudServerRule

/** The two lands recognised side by side in a task are merged into one outline and saved as one standard land. */
@RunWith(RobolectricTestRunner::class)
class LandMergeFragmentTest {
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
    fun theTwoRecognisedLandsBecomeOneStandardLandOfBothAreas() {
        AILandActivityTest.newTask("farmer")
        // A real sleep, so recognition has finished before the screen is opened.
        Thread.sleep(AILandActivityTest.RECOGNITION_MS)
        val screen = AILandActivityTest.openAiLand("farmer")
        val result = AILandActivityTest.checkResult(screen)
        result.requireView().findViewById<View>(R.id.mapping_btn_ai_task_land_merge)!!.performClick()
        // the merge page outlines the lands half a second after it shows
        waitFor(1500) { false }
        val merge = screen.supportFragmentManager.fragments.filterIsInstance<LandMergeFragment>().single()
        merge.requireView().findViewById<Button>(R.id.mapping_btn_merge_land_save)!!.performClick()
        waitFor(100) { false }
        // The cast fails if no dialog is registered under this tag.
        val name = screen.supportFragmentManager.findFragmentByTag("EditTextDialog") as EditTextDialog
        name.requireView().findViewById<EditText>(com.xa.xdk.R.id.et_text)!!.setText("merged")
        name.requireView().findViewById<Button>(com.xa.xdk.R.id.btn_yes)!!.performClick()

        // Waits up to 10 s until exactly one land matches the name.
        assertTrue(waitFor(10000) { AILandActivityTest.landsNamed("%merged%").size == 1 })
        val land = AILandActivityTest.landsNamed("%merged%").single()
        assertEquals(LandEnum.STANDER.type, land.type)
        // The merged area may differ from AREA_M2 by up to 700.
        assertEquals(AILandActivityTest.AREA_M2, land.boundAreaSize, 700.0)
        // and the merge page closes once it is saved
        assertTrue(waitFor { screen.supportFragmentManager.fragments.none { it is LandMergeFragment } })
    }
}
