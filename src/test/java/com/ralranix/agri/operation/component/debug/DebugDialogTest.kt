/*
 * Shows DebugDialog on a bare FragmentActivity and presses its debug-option button, which opens
 * DebugConfigDialog. It then checks that the first row's switch mirrors
 * AppConfig.DEBUG.CUSTOM_SPRAY_PROFILE and flips it when tapped. The main looper is idled after
 * each show and click so that the fragment transactions run before their views are looked up.
 */
package com.ralranix.agri.operation.component.debug

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DebugDialogTest {

    /** The debug menu opens the debug options, and a switch writes its flag into AppConfig.DEBUG. */
    @Test
    fun debugOptionSwitchWritesTheFlag() {
        // Res is initialised first, as the application does on start, before any dialog reads
        // through it.
        Res.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val menu = DebugDialog()
        menu.show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        menu.requireView().requireViewById<Button>(R.id.btn_option_debug).performClick()
        ShadowLooper.idleMainLooper()

        // single() fails if the click opened no DebugConfigDialog, or more than one.
        val options = activity.supportFragmentManager.fragments.filterIsInstance<DebugConfigDialog>().single()
        val list = options.requireView().requireViewById<RecyclerView>(R.id.rv_options)
        // Rows are bound only once the RecyclerView is measured and laid out, here on a 1000 x
        // 4000 frame. Without this, getChildAt(0) would find no row.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        // The first row is the first annotated field of DebugConfig: CUSTOM_SPRAY_PROFILE.
        val before = AppConfig.DEBUG.CUSTOM_SPRAY_PROFILE
        val sw = list.getChildAt(0).requireViewById<SwitchCompat>(R.id.sw)
        assertEquals(before, sw.isChecked)
        try {
            sw.performClick()
            assertEquals(!before, AppConfig.DEBUG.CUSTOM_SPRAY_PROFILE)
        } finally {
            // The flag is process-wide: leave it as other tests find it
            AppConfig.DEBUG.CUSTOM_SPRAY_PROFILE = before
        }
        // The list must hold at least six option rows.
        assertTrue(list.adapter!!.itemCount >= 6)
    }
}
