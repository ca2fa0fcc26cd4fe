package com.ralranix.agri.operation.component.upgrade.v2

import android.os.Looper
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeContext
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeProgressFragment
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
        // As the app runs with the emulator setting on: the local session goes to the emulator.
        val emulator = EmulatorTestSession()
        emulator.startLocal()
        try {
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
            emulator.stop()
        }
    }
}
