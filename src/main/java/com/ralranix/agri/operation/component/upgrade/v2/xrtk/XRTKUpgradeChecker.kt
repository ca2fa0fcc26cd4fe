/*
 * Builds the list of firmware upgrades for the device behind the endpoint. It first fetches device
 * info over the local session with retries, then sends three queries to the firmware center
 * checker. It then compares each of three components against the device's reported versions and
 * attaches wait post-actions. Each failure is wrapped in an AppException whose code marks the
 * stage: 5001 for no session, 5002 for device info, 5004 for the server request and 5003 for the
 * comparisons. The result holds only components whose check returns non-null, in the order 112,
 * 114, 116.
 */
package com.ralranix.agri.operation.component.upgrade.v2.xrtk

import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareCenterChecker
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.cloud.firmware.model.FirmwareQuery

@Suppress("ConstantConditionIf")
class XRTKUpgradeChecker(val endpoint: IEndPoint) : IUpgradeChecker {

    companion object {
        val ERR_5001 = 5001
        val ERR_5002 = 5002
        val ERR_5003 = 5003
        val ERR_5004 = 5004
    }

    /**
     * checkUpdate always calls update with all three queries before any check call on this
     * instance.
     */
    private val firmwareChecker = FirmwareCenterChecker()

    private var forceUpdate = false

    init {
        if (AppConfig.DEBUG.RELEASE_MODE) {
            forceUpdate = false
        } else {
            forceUpdate = false
        }
    }

    override fun checkUpdate(): MutableList<FirmwareUpgradeInfo> {
        val session = SessionManager.getLocalSession()
            ?: throw AppException(
                ERR_5001, Res.getString(
                    R.string.operation_0228_225
                )
            )

        val protocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

        val params = mutableListOf<FirmwareQuery>()
        val arrays: MutableList<FirmwareUpgradeInfo> = ArrayList()

        // A null result is turned into an exception so it falls into the same catch as call
        // failures and is reported as 5002 after retry(3).
        val deviceInfo = try {
            session.call(protocol.deviceInfo).setTo(endpoint)
                .retry(3).execute()
                .result ?: throw NullPointerException("no result")
        } catch (e: Exception) {
            throw AppException(
                ERR_5002, Res.getString(
                    R.string.operation_0228_226
                ), e
            )
        }

        // Only component 112 is queried with the device's real hardware version; 114 and 116 use
        // fixed strings, and check below passes the same strings.
        params.add(FirmwareQuery(112, Version.toString(deviceInfo.HardwareVersion)))
        params.add(FirmwareQuery(114, "2.0.0.0"))
        params.add(FirmwareQuery(116, "1.0.0.0"))

        // A server failure is reported as 5004, kept apart from the 5003 used for the comparisons.
        try {
            firmwareChecker.update(params)
        } catch (e: Exception) {
            throw AppException(
                ERR_5004, Res.getString(
                    R.string.firmware_upgrade_request_server_fail
                ), e
            )
        }

        try {
            var info: FirmwareUpgradeInfo? = null

            info = firmwareChecker.check(
                112,
                deviceInfo.SoftWareVersion,
                Version.toString(deviceInfo.HardwareVersion),
                forceUpdate
            )
            if (info != null) {
                info.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                info.postAction.waitTime = 60000
                arrays.add(info)
            }

            info =
                firmwareChecker.check(
                    114,
                    deviceInfo._4GVersion,
                    "2.0.0.0",
                    forceUpdate
                )
            if (info != null) {
                info.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                // Unlike the other two entries, this one also sets waitTimeBefore of 22000
                // alongside its 60000 wait.
                info.postAction.waitTimeBefore = 22000
                info.postAction.waitTime = 60000

                arrays.add(info)
            }

            info = firmwareChecker.check(
                116,
                deviceInfo.NRFVersion,
                "1.0.0.0",
                forceUpdate
            )
            if (info != null) {
                // Only this entry has its version strings filled here, from its numeric local and
                // server versions.
                info.localVersionString = Version.toString(info.localVersion)
                info.serverVersionString = Version.toString(info.serverVersion)

                info.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                info.postAction.waitTime = 120000
                arrays.add(info)
            }
        } catch (e: Exception) {
            // Any exception from the three checks or their post-action edits becomes 5003, and
            // entries already added are not returned.
            throw AppException(
                ERR_5003, Res.getString(
                    R.string.operation_0228_227
                ), e
            )
        }
        // The list is empty when all three checks return null.
        return arrays
    }
}
