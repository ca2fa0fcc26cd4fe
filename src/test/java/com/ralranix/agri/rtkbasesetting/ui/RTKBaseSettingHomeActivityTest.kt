/*
 * Tests the RTK base-station home screen against an XrtkDevice reached over a loopback WiFi
 * session. The session is placed in the shared RTK.session before each test and removed
 * afterwards. One test taps the low-base button, waits for the apply state to show the success
 * string, checks the device's position mode and RTCM port, and checks that the fix label moves
 * from SINGLE to FIX. The other test checks that invalid manual input keeps apply disabled, then
 * applies valid coordinates and reads them back from the device. Device replies arrive
 * asynchronously, so waits poll while idling the main looper.
 */
package com.ralranix.agri.rtkbasesetting.ui

import android.content.Intent
import android.widget.TextView
import com.ralranix.agri.common.config.NavConst
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.dialog.BaseSourceManualDialog
import com.ralranix.agri.rtkbasesetting.widget.TipsEditView
import com.ralranix.agri.rtkbasesetting.widget.StatusItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.devices.XrtkDevice
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The RTK base-station home, opened with the device sheet's extras, reads the station
 * (the XRTK stand-in over a WiFi session) and makes it a low base: the station takes RTCM over
 * port 5 and position mode 3, and once it reports fix 4 the home says it is ready.
 */
@RunWith(RobolectricTestRunner::class)
class RTKBaseSettingHomeActivityTest {
    private lateinit var device: XrtkDevice
    private lateinit var session: ISession

    @Before
    fun start() {
        device = XrtkDevice(0, byteArrayOf(10, 0, 3, 9)).start()
        // The port starts at 0, so finding 5 later shows the low-base apply set it.
        device.rtcmRxPort = 0
        val option = WiFiLinkOption().apply {
            remoteAddress = InetAddress.getLoopbackAddress()
            broadcastAddress = InetAddress.getLoopbackAddress()
            remotePort = device.port()
            // The device was started with port 0, so remotePort is read back from device.port(). A
            // localPort of 0 lets the system pick a free local port.
            localPort = 0
        }
        session = WiFiSession(WiFiLink(option), WiFiSession.Option())
        session.open()
        // The activity uses this shared session. It is set before any activity is built and
        // cleared in stop.
        RTK.session.session = session
    }

    @After
    fun stop() {
        // Teardown runs in reverse order: first detach the session from RTK, then close it, then
        // stop the device.
        RTK.session.session = null
        session.close()
        device.stop()
    }

    /**
     * Polls about every 20 ms while advancing the main looper by 20 ms, so posted view updates are
     * applied. It returns a final check, so a timeout gives false to the caller's assertTrue; with
     * seconds = 5 the deadline is 5000 ms away.
     */
    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return condition()
    }

    @Test
    fun lowBaseIsAppliedToTheStation() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RTKBaseSettingHomeActivity::class.java)
            .putExtra(NavConst.PARAM_RTKBASESETTING_DEVICE_TYPE, 8)
            .putExtra(NavConst.PARAM_RTKBASESETTING_DEVICE_SN, "XRTK-1")
            .putExtra(NavConst.PARAM_RTKBASESETTING_DEVICE_ADDRESS, byteArrayOf(10, 0, 3, 9))
        val controller = Robolectric.buildActivity(RTKBaseSettingHomeActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals("XRTK-1", activity.findViewById<StatusItemView>(R.id.rtkbasesetting_status_sn)!!.value)

        // RTK.data outlives the screen, so wait for this station's report to reach the view
        val fix = activity.findViewById<StatusItemView>(R.id.rtkbasesetting_status_fix)!!
        // SINGLE must show first, proving this station's report reached the view before the apply
        // starts.
        assertTrue(waitFor(5) { fix.value == "SINGLE" })

        activity.findViewById<TextView>(R.id.rtkbasesetting_btn_low)!!.performClick()
        val state = activity.findViewById<TextView>(R.id.rtkbasesetting_apply_state)!!
        // The apply can take several device round trips, so this wait allows up to 20 s. Success
        // is judged by matching the apply_ok string resource.
        assertTrue(waitFor(20) { state.text.toString() == activity.getString(R.string.rtkbasesetting_apply_ok) })
        assertEquals(3, device.posMode)
        assertEquals(5, device.rtcmRxPort)
        assertTrue(waitFor(5) { fix.value == "FIX" })
        // The activity is destroyed here, before stop() detaches and closes the session.
        controller.pause().destroy()
    }

    @Test
    fun handEnteredPositionIsCheckedThenApplied() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RTKBaseSettingHomeActivity::class.java)
            .putExtra(NavConst.PARAM_RTKBASESETTING_DEVICE_SN, "XRTK-1")
            .putExtra(NavConst.PARAM_RTKBASESETTING_DEVICE_ADDRESS, byteArrayOf(10, 0, 3, 9))
        val controller = Robolectric.buildActivity(RTKBaseSettingHomeActivity::class.java, intent).setup()
        val activity = controller.get()
        // This test waits only until the station is online, not for any fix value.
        assertTrue(waitFor(5) { RTK.data.online })

        activity.findViewById<TextView>(R.id.rtkbasesetting_btn_manual)!!.performClick()
        ShadowLooper.idleMainLooper()
        // Idling the looper first lets the fragment transaction commit, so the dialog found by the
        // "manual" tag has a view.
        val dialog = activity.supportFragmentManager.findFragmentByTag("manual") as BaseSourceManualDialog
        val view = dialog.requireView()
        val lat = view.findViewById<TipsEditView>(R.id.lat_edit)!!
        val lng = view.findViewById<TipsEditView>(R.id.lng_edit)!!
        val alt = view.findViewById<TipsEditView>(R.id.alt_edit)!!
        val apply = view.findViewById<TextView>(R.id.config_button)!!
        // out of range and a lone minus keep the button off
        lat.editMessage = "90.5"
        lng.editMessage = "113.25"
        alt.editMessage = "35"
        // Latitude 90.5 alone keeps apply off, even with a valid longitude and altitude.
        assertFalse(apply.isEnabled)
        lat.editMessage = "-"
        // A lone minus sign is not a number yet and must not enable the button.
        assertFalse(apply.isEnabled)
        lat.editMessage = "22.75"
        alt.editMessage = "9000"
        // With latitude now valid, altitude 9000 alone keeps the button off, so altitude is
        // range-checked as well.
        assertFalse(apply.isEnabled)
        alt.editMessage = "35"
        assertTrue(apply.isEnabled)

        apply.performClick()
        val state = activity.findViewById<TextView>(R.id.rtkbasesetting_apply_state)!!
        assertTrue(waitFor(20) { state.text.toString() == activity.getString(R.string.rtkbasesetting_apply_ok) })
        assertEquals(3, device.posMode)
        // The device must end with position mode 3 and hold the typed values within 1e-9: 22.75,
        // 113.25 and 35.0.
        assertEquals(22.75, device.baseLatitude, 1e-9)
        assertEquals(113.25, device.baseLongitude, 1e-9)
        assertEquals(35.0, device.baseAltitude, 1e-9)
        controller.pause().destroy()
    }
}
