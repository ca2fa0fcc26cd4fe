package com.ralranix.agri.operation.component.upgrade.v2

import android.os.Looper
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeProgressFragment
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.AppEmulatorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/**
 * The drone upgrade screen's progress page (D.md 30) as the program runs them once the list page
 * hands over the chosen firmware: the page picks the updater, sends the file to the device and
 * shows the result page from the device's answer.
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeProgressPagesTest {

    /**
     * An upgrade screen with a prepared context, keeping the title of the result page it shows.
     */
    class Host : BaseUpgradeActivity() {
        var context: UpgradeContext = UpgradeContext()
        var result: String? = null

        override fun getUpgradeContext(): UpgradeContext = context

        override fun getUpgradeChecker(): IUpgradeChecker = throw UnsupportedOperationException()

        override fun showResultPage(icon: Int, title: String, description: String) {
            result = title
            super.showResultPage(icon, title, description)
        }
    }

    private fun runPage(context: UpgradeContext, page: androidx.fragment.app.Fragment): String? {
        val host = Robolectric.buildActivity(Host::class.java).also { it.get().context = context }.setup().get()
        host.showPage(page)
        val end = System.currentTimeMillis() + 20000
        while (host.result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return host.result
    }

    @Test
    fun droneXLinkFirmwareFromALocalFileIsTransferred() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        AppEmulatorManager.bindAddress = "127.0.0.1"
        // The emulator binds the fixed port 6700 of this machine, which another test run on it may
        // hold for a while: start it again until it is bound.
        val bound = System.currentTimeMillis() + 60000
        while (!AppEmulatorManager.emulator.isRunning() && System.currentTimeMillis() < bound) {
            AppEmulatorManager.startEmulator(app)
            val tryEnd = System.currentTimeMillis() + 2000
            while (!AppEmulatorManager.emulator.isRunning() && System.currentTimeMillis() < tryEnd) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
        // A local session another test left open would be kept by startLocal: start from none.
        SessionManager.stopLocal()
        // As the app runs with the emulator setting on: the local session goes to the emulator.
        AppConfig.USER_EMULATOR = true
        SessionManager.startLocal(app)
        val end = System.currentTimeMillis() + 5000
        while (SessionManager.getLocalSession()?.isOpened != true && System.currentTimeMillis() < end) Thread.sleep(10)
        try {
            assertTrue("emulator not bound to 127.0.0.1:6700", AppEmulatorManager.emulator.isRunning())
            assertTrue("emulator session not open", SessionManager.getLocalSession()?.isOpened == true)
            val file = File.createTempFile("firmware", ".bin").apply { writeBytes(Random(1).nextBytes(900)) }
            val info = FirmwareUpgradeInfo().apply {
                key = 257
                name = "XLink"
                useLocalFile = true
                downloadSavePath = file.path
            }
            val context = UavUpgradeContext().apply {
                uav = Uav().apply { sn = "emu-4"; localEndpoint = XLinkEndPoint("10.99.99.4") }
                selected.add(info)
            }
            assertEquals(Res.getString(R.string.operation_firmware_update_transmission_completed), runPage(context, UavUpgradeProgressFragment()))
            assertTrue(info.completed)
        } finally {
            SessionManager.stopLocal()
            AppConfig.USER_EMULATOR = false
            AppEmulatorManager.emulator.stop()
        }
    }
}
