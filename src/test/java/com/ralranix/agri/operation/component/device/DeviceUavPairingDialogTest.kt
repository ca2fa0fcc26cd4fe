package com.ralranix.agri.operation.component.device

import androidx.fragment.app.FragmentActivity
import com.ralranix.agri.account.User
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.session.XLinkProfileUtils
import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorTestSession
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Pairing an emulated drone over WiFi (D.md 25): the pairing dialog puts the emulator's radio on
 * the pairing mesh, broadcasts the pairing request, and records the drone the drone answered for.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceUavPairingDialogTest {
    private val emulator = EmulatorTestSession()
    private val before = OperationGlobal.user

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        OperationGlobal.user = UserImpl(User().apply { id = 14; guid = "pairing-user" })
        PrivateDB.init(app, "pairing-user", "team-1")
    }

    @After
    fun stop() {
        emulator.stop()
        PrivateDB.closeDatabase()
        OperationGlobal.user = before
    }

    @Test
    fun emulatedDroneIsPairedAndSaved() {
        val session = emulator.open()
        val uav = Uav().apply {
            sn = "771400000003"
            name = "emu3"
            fcId = EmulatorTestSession.fc(3).modId.uppercase()
            localEndpoint = EmulatorTestSession.drone(3)
        }
        val dialog = DeviceUavPairingDialog().also {
            it.deviceId = HexString.toBytes(uav.fcId)!!
            it.deviceType = 256
            it.session = session
            it.uav = uav
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        dialog.show(activity.supportFragmentManager, "pairing")

        val dao = PrivateDB.getDatabase().deviceDao()
        assertTrue("paired", EmulatorTestSession.waitFor(20000) { dao.getPairedDevice(dialog.deviceId) != null })
        val row = dao.getPairedDevice(dialog.deviceId)!!
        assertEquals(uav.sn, row.sn)
        assertArrayEquals(uav.localEndpoint!!.address, row.address)
        // The radio holds what the pairing wrote: the phone's mesh address and the pairing mesh id.
        val profile = XLinkProfileUtils.readConfig(session)
        assertArrayEquals(UsbEndPoint(MeshManager.getMeshAddress()).address, profile.meshAddress)
        assertArrayEquals(MeshId.from("FFFFFFFF").data, profile.meshId)
        assertEquals(0, profile.channel)
        // The drone's link keys are kept for its sessions.
        val keys = ProfileUtil.getObject("UAV", uav.sn, "LINK_KEY", DLSLinkKeyStore::class.java)!!
        assertNotEquals(0L, keys.appKey[1])
    }
}
