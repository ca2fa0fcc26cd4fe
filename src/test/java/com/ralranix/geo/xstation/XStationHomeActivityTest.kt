/*
 * Starts XStationHomeActivity as the device sheet would, with a serial and a four-byte IPv4
 * address. It checks the texts shown, the station overlay on the map, and how address() handles an
 * array too short for an address.
 */
package com.ralranix.geo.xstation

import android.content.Intent
import android.widget.TextView
import com.xa.xdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The XStation home opened with the device sheet's extras shows the station and holds its overlays. */
@RunWith(RobolectricTestRunner::class)
class XStationHomeActivityTest {
    @Test
    fun showsTheStationOfTheSheetExtras() {
        // 192 and 168 need toByte() because they exceed Kotlin's Byte range. They arrive as
        // negative bytes, yet the activity must show "192.168", so it reads each byte as unsigned.
        val intent = Intent(RuntimeEnvironment.getApplication(), XStationHomeActivity::class.java)
            .putExtra("sn", "XS0001")
            .putExtra("ip", byteArrayOf(192.toByte(), 168.toByte(), 1, 5))
        val activity = Robolectric.buildActivity(XStationHomeActivity::class.java, intent).setup().get()
        assertEquals("XS0001", activity.findViewById<TextView>(R.id.xstation_tv_sn)!!.text.toString())
        assertEquals("192.168.1.5", activity.findViewById<TextView>(R.id.xstation_tv_ip)!!.text.toString())
        assertEquals("XS0001", activity.stationOverlay.data.name)
        assertTrue(activity.map.overlayManager.contains(activity.stationOverlay))
        // A two-byte array yields an empty string instead of an address.
        assertEquals("", XStationHomeActivity.address(byteArrayOf(1, 2)))
    }
}
