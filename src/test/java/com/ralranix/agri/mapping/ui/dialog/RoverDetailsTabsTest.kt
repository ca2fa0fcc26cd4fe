/*
 * Drives the rover details dialog under Robolectric in two ways. The first writes readings
 * straight into DeviceDataRepo's shared status and waits for the location tab to show them. The
 * second connects a stub XRTK rover through the local WiFi session, registers a source on a stub
 * NTRIP caster and stores a CORS login. It then walks the menus until bytes written by the source
 * reach the rover. await pumps the main looper between checks, fragments flattens the whole
 * fragment tree so text and pick can reach nested dialogs, and stopEverySession resets the
 * singletons the tests touch so the next test starts clean.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.rover.RcSessionProxy
import com.ralranix.agri.mapping.rover.SessionManager
import com.ralranix.agri.mapping.rover.model.Device
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.RTKDevice
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.agri.operation.session.link.wifi.WiFiLinkOption
import com.xa.kit.widget.xrtk.cors.RTCMManger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.devices.NtripCaster
import stubs.devices.XrtkDevice
import java.net.InetAddress
import java.net.Socket
import com.ralranix.agri.operation.base.session.SessionManager as LocalSessions

/**
 * The rover details' first tab (location) reads the rover's status as the UI looper's
 * events reach it; its "connect station" menu logs a rover, connected behind the app's local
 * session, in to a CORS caster's mount point and passes the caster's corrections on to it.
 */
@RunWith(RobolectricTestRunner::class)
class RoverDetailsTabsTest {
    /**
     * Only openTheDetails sets this, so teardown checks isInitialized for a test that fails before
     * opening the dialog.
     */
    private lateinit var controller: ActivityController<FragmentActivity>
    private val details = RoverDetailsDialogFragments()
    /**
     * Only the CORS test sets this; teardown closes the rover sessions only when it is non-null.
     */
    private var rover: XrtkDevice? = null
    private var caster: NtripCaster? = null

    /**
     * Runs pending main-looper work up to 300 times with 20 ms sleeps between, giving the
     * condition about 6 s (300 x 20 ms) of wall time. It returns nothing, so callers assert
     * afterwards; the last idle flushes work posted by the step that made the condition true.
     */
    private fun await(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            // The real sleep gives work done off the main looper time to progress between idles.
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openTheDetails() {
        // setup() takes the activity to resumed; show only commits a transaction, so the idle is
        // needed before the dialog's views exist.
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        details.show(controller.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stopEverySession() {
        if (::controller.isInitialized) {
            // Its dismissal stops the location tab's UI looper and leaves the event bus.
            if (details.isAdded) details.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
            controller.pause().stop().destroy()
        }
        RTCMManger.getRTCMManger().loginOutCross()
        if (rover != null) {
            SessionManager.close()
            SessionManager.sessionProxy = null
            LocalSessions.stopLocal()
            rover!!.stop()
        }
        caster?.stop()
        // Without this reset, readings written by the status test would still be there for the
        // next test.
        DeviceDataRepo.instance.reset()
    }

    /**
     * Depth first: each fragment is followed by those of its child manager, so dialogs shown from
     * nested fragments are found.
     */
    private fun fragments(fm: FragmentManager = controller.get().supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Takes the first fragment whose view holds the id; first() throws when no fragment has it.
     */
    private fun text(id: Int) = fragments().mapNotNull { it.view?.findViewById<TextView>(id) }.first().text.toString()

    /** Taps the item at position of the menu sheet on top. */
    private fun pick(position: Int) {
        await { fragments().any { it is MenuDialogFragment } }
        // When two sheets are present, this takes the later one in the flattened order.
        val menu = fragments().filterIsInstance<MenuDialogFragment>().last()
        val list = menu.requireView().findViewById<RecyclerView>(R.id.mapping_rv_menu)!!
        // The list is measured and laid out by hand at 480 wide and at most 800 tall so
        // RecyclerView binds its view holders; without this findViewHolderForAdapterPosition
        // returns null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theLocationTabShowsTheRoversStatusAsItsEventsArrive() {
        // The tab opens on an empty status, which is why the mode first reads NONE.
        DeviceDataRepo.instance.reset()
        openTheDetails()
        assertEquals("NONE", text(R.id.mapping_tv_rover_location_info_rtk_mode))
        // The rover's readings as RoverDataLooper copies them in.
        DeviceDataRepo.instance.rtkStatusData.deviceStatus.apply {
            Fix_mode = 3
            SatelliteNumber = 18
            Latitude = 23.1234567
            Src_Station_id = 9
            SIM_RTCM_State = 1
        }
        // All fields are set in one apply, so once the mode shows FIX the other fields are checked
        // directly.
        await { text(R.id.mapping_tv_rover_location_info_rtk_mode) == "FIX" }
        assertEquals("FIX", text(R.id.mapping_tv_rover_location_info_rtk_mode))
        assertEquals("23.1234567", text(R.id.tv_rover_location_info_latitude))
        assertEquals("18", text(R.id.tv_rover_location_info_rtk_satellite))
        // Station id 9 is shown in parentheses as "(9)".
        assertEquals("(9)", text(R.id.tv_rover_location_info_remote_station_id_in_use))
        // The test expects SIM_RTCM_State = 1 to tick the cloud 1074 box.
        assertTrue(fragments().firstNotNullOf { it.view?.findViewById<CheckBox>(R.id.cb_cloud_1074) }.isChecked)
    }

    @Test
    fun theCorsMenuLogsTheRoverInToAMountPointAndPassesItsCorrections() {
        // A rover behind the WiFi gateway that is the app's local session, answering at the phone's
        // own WiFi address (this machine's loopback), connected as ConnectXRTKDeviceTask does.
        rover = XrtkDevice(WiFiLinkOption.DEFAULT_REMOTE_PORT, byteArrayOf(10, 0, 3, 5)).start()
        val app = RuntimeEnvironment.getApplication()
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.setWifiEnabled(true)
        // A netmask of -1 has every bit set. This must be in place before startLocal, whose open
        // state is then awaited.
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007F; netmask = -1 })
        LocalSessions.startLocal(app)
        await { LocalSessions.isLocalSessionOpen() }
        // The proxy is set before setDevice and open; teardown sets it back to null.
        SessionManager.sessionProxy = RcSessionProxy.getInstance()
        SessionManager.setDevice(Device(Device.Type.RTK_MESH.type, RTKDevice().apply {
            ip = byteArrayOf(10, 0, 3, 5); deviceType = 8; sn = "SN-ROVER"
        }))
        SessionManager.open()
        await { SessionManager.isDeviceConnected() }
        // A reference station of the network feeds the caster's mount point.
        caster = NtripCaster(0, "base-pw").account("farmer", "secret").start()
        // The port is read back from port() for both the source socket and the stored login, not
        // assumed from the 0 given to the constructor.
        val source = Socket(InetAddress.getLoopbackAddress(), caster!!.port())
        // An NTRIP 1.0 SOURCE request with the caster's password and mount point, ended by a blank
        // line; the caster answers ICY 200 when it accepts.
        source.getOutputStream().write("SOURCE base-pw /RTCM32\r\n\r\n".toByteArray())
        assertTrue(source.getInputStream().bufferedReader().readLine().startsWith("ICY 200"))
        // The account of the last login, as the CORS dialog keeps it.
        EasyStoreHelper.easyStore.apply {
            put("mapping_cors_server", "127.0.0.1")
            put("mapping_cors_port", caster!!.port().toString())
            put("mapping_cors_user_name", "farmer")
            put("mapping_cors_password", "secret")
        }
        openTheDetails()
        fragments().firstNotNullOf { it.view?.findViewById<View>(R.id.btn_data_link_connect_station) }.performClick()
        // Cloud station, mobile station, CORS.
        pick(2)
        await { fragments().any { it is ConnectCorsDialogFragment } }
        // single() fails if more than one CORS dialog is open.
        fragments().filterIsInstance<ConnectCorsDialogFragment>().single().requireView()
            .findViewById<View>(R.id.btn_login_cors_ok)!!.performClick()
        // The caster's mount points: the one source.
        pick(0)
        // Waits for both the rover's request type and the CORS login, but only the request type is
        // asserted afterwards.
        await { rover!!.reqType == 16 && RTCMManger.getRTCMManger().isCorsConnected }
        assertEquals(16, rover!!.reqType)

        // A frame of 7 header bytes plus 19 zero bytes, 26 bytes in all.
        val rtcm = byteArrayOf(0xD3.toByte(), 0x00, 0x13, 0x3E, 0xD0.toByte(), 0x00, 0x03) + ByteArray(19)
        source.getOutputStream().write(rtcm)
        // Uses >= because the rover may have counted more bytes than this one frame. The bt_source
        // label must also read CORS.
        await { rover!!.rtcmBytes >= rtcm.size && text(R.id.tv_rover_location_info_bt_source) == "CORS" }
        assertTrue(rover!!.rtcmBytes >= rtcm.size)
        assertEquals("CORS", text(R.id.tv_rover_location_info_bt_source))
        // Only the source socket is closed here; the caster is stopped in teardown.
        source.close()
    }
}
