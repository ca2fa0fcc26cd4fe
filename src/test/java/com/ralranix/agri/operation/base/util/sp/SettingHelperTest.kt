package com.ralranix.agri.operation.base.util.sp

import com.xa.xdk.common.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingHelperTest {

    @Test
    fun eachUserKeepsItsOwnSettings() {
        val context = RuntimeEnvironment.getApplication()
        // As the application does on start, so the setting keys resolve
        Res.init(context)
        SettingHelper.init(context, "user-a")
        SettingHelper.setDTLocalAddress("0A0B")
        SettingHelper.setOpenNotifyLog(true)
        assertEquals("0A0B", SettingHelper.getDTLocalAddress(""))

        // The home screen keys the settings by user: another user starts from the defaults
        SettingHelper.init(context, "user-b")
        assertEquals("none", SettingHelper.getDTLocalAddress("none"))
        assertFalse(SettingHelper.isOpenNotifyLog(false))

        SettingHelper.init(context, "user-a")
        assertEquals("0A0B", SettingHelper.getDTLocalAddress(""))
        assertTrue(SettingHelper.isOpenNotifyLog(false))
    }
}
