/*
 * Hosts UavDeployNoticeFragment in a bare FragmentActivity. It checks that the notice text ends
 * with the device string and that the button starts DeviceActivity.
 */
package com.ralranix.agri.operation.component.uav

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.device.DeviceActivity
import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * With no drone deployed, the strip's notice names the device list and its button opens it.
 */
@RunWith(RobolectricTestRunner::class)
class UavDeployNoticeFragmentTest {
    @Test
    fun noticeOpensTheDeviceList() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Res must be initialised before the fragment builds its text, because the assertion
        // compares against Res.getString.
        Res.init(activity.application)
        val notice = UavDeployNoticeFragment()
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, notice).commitNow()

        assertTrue(notice.requireView().findViewById<TextView>(R.id.tv_notice)!!.text.endsWith(Res.getString(R.string.device)))
        notice.requireView().findViewById<Button>(R.id.btn_device)!!.performClick()
        // Robolectric records the started intent rather than launching it, so the component's
        // class name is read back here.
        assertEquals(DeviceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
