/*
 * Checks that the labs switches survive a round trip through ConfigHelper and the labs.config
 * file. AppConfig.load fills AppConfig.LABS, ConfigHelper lists the switches and sets one by field
 * name, save writes the file in the background, and a second load reads the value back. A
 * malformed file makes ConfigHelper.load return the default it is given.
 */
package com.ralranix.agri.operation.base.config

import com.ralranix.agri.operation.base.config.helper.ConfigHelper
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    @Test
    fun aLabsSwitchSetInTheDialogIsSavedAndLoadedOnTheNextStart() {
        val context = RuntimeEnvironment.getApplication()
        Res.init(context)
        AppConfig.load(context)
        // A clean install starts with every labs switch off
        assertFalse(AppConfig.LABS.SPIRAL_MOVE_SPRAY)

        // The labs dialog lists the switches by their names and writes the one the user turns on
        val items = ConfigHelper.getList(context, AppConfig.LABS)
        assertEquals(3, items.size)
        val item = items.first { it.fieldName == "SPIRAL_MOVE_SPRAY" }
        assertEquals("定点沿途喷洒", item.name)
        ConfigHelper.set(AppConfig.LABS, item.fieldName, true)
        ConfigHelper.save(context, AppConfig.LABS)

        // The file is written off the main thread
        val file = context.getFileStreamPath("labs.config")
        val until = System.currentTimeMillis() + 5000
        while (!file.exists() && System.currentTimeMillis() < until) Thread.sleep(20)
        // The file can appear before the write has finished, so this short extra wait lets the
        // write end before the reload reads the file.
        Thread.sleep(100)

        // Replacing LABS with a fresh default first proves that the true value below comes from
        // the file and not from the object set above.
        AppConfig.LABS = LabsConfig()
        AppConfig.load(context)
        assertTrue(AppConfig.LABS.SPIRAL_MOVE_SPRAY)
        assertFalse(AppConfig.LABS.MANUAL_SPRAY_ON_FLIGHT)
    }

    @Test
    fun aBrokenConfigFileFallsBackToTheDefaults() {
        val context = RuntimeEnvironment.getApplication()
        // Mode 0 is MODE_PRIVATE. The content is not JSON, so load has to fall back to the
        // LabsConfig() passed as its default.
        context.openFileOutput("labs.config", 0).use { it.write("{not json".toByteArray()) }
        val labs = ConfigHelper.load(context, LabsConfig::class.java, LabsConfig())
        assertFalse(labs.SPIRAL_MOVE_SPRAY)
    }
}
