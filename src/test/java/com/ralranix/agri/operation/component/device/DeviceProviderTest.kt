package com.ralranix.agri.operation.component.device

import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.xa.kit.widget.rc.RCManager
import com.xa.xdk.common.Res
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceProviderTest {

    /** The device provider hands other modules the devices paired and stored in the private database. */
    @Test
    fun pairedDevicesComeFromThePrivateDatabase() {
        val app = RuntimeEnvironment.getApplication()
        Res.init(app)
        PrivateDB.init(app, "user-1", "team-1")
        val id = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
        PrivateDB.getDatabase().deviceDao().add(
            DeviceEntity(id, 8, "RTK base", "SN0001", byteArrayOf(10, 0, 0, 8), ByteArray(0), "", 1234L)
        )

        val devices = DeviceProvider().getPairedDevice()

        val rtk = devices.single { it.type == 8 }
        assertArrayEquals(id, rtk.id)
        assertEquals("RTK base", rtk.name)
        assertEquals("SN0001", rtk.sn)
        assertEquals(1234L, rtk.updateAt)
        // Stored rows never carry the online flag.
        assertFalse(rtk.isOnline)

        // Linked to an ACS2 remote controller (type 21), the built-in RC comes first and online.
        RCManager.getCurrent().deviceType = 21
        try {
            val withRc = DeviceProvider().getPairedDevice()
            assertEquals(4102, withRc[0].type)
            assertEquals(true, withRc[0].isOnline)
            assertEquals(devices.size + 1, withRc.size)
        } finally {
            RCManager.getCurrent().deviceType = 0
        }
    }
}
