/*
 * Supplies position data for the XRTK reporter, or null when nothing should be reported. A report
 * pairs the current RTK position and the device id hex string with the account's guid and
 * username.
 */
package com.ralranix.agri.mapping.ui.activity

import com.xa.kit.widget.xrtk.XRTKReporter
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo

class RtkReportDataCallback(private val activity: MappingActivity) : XRTKReporter.DataCallback {
    override fun getData(): XRTKReporter.ReportData? {
        if (!activity.isRoverOnLine) {
            return null
        }
        val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
        // Requires at least six satellites and a fix mode of one or more; for example, 7
        // satellites with fix mode 0 still returns null.
        if (rtkStatusData.deviceStatus.satelliteNumber < 6 || rtkStatusData.deviceStatus.fix_mode < 1) {
            return null
        }
        val latitude = rtkStatusData.deviceStatus.latitude
        val longitude = rtkStatusData.deviceStatus.longitude
        val uuid = AccountManager.getInstance().user.guid
        val username = AccountManager.getInstance().user.username
        val deviceId = HexString.valueOf(rtkStatusData.deviceInfo.dev_id, "")
        return XRTKReporter.ReportData(deviceId, uuid, username, latitude, longitude)
    }
}
