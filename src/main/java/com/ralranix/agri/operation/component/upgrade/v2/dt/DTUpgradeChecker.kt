/*
 * Reads the device's hardware version over the local session and passes it to the common firmware
 * checker, which decides whether an update exists. The result is a list with at most one entry. A
 * failed version read is tolerated and falls back to 0. Any other failure surfaces as an
 * AppException.
 */
package com.ralranix.agri.operation.component.upgrade.v2.dt

import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.utils.BitConvert
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.CommonFirmwareChecker
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.component.upgrade.v2.xrtk.XRTKUpgradeChecker
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands

class DTUpgradeChecker(val endpoint: IEndPoint) : IUpgradeChecker {


    private val firmwareChecker = CommonFirmwareChecker()

    companion object {


        val ERR_4001 = 4001
        val ERR_4002 = 4002

        val ERR_4003 = 4003

    }

    override fun checkUpdate(): List<FirmwareUpgradeInfo> {

        val list = ArrayList<FirmwareUpgradeInfo>()


        try {

            val session = SessionManager.getLocalSession()

            // A missing session is thrown here and caught by the outer catch, so callers see it as
            // the same AppException.
            if (session == null) {
                throw IllegalArgumentException("No Session")
            }


            // Reuses the endpoint's address with local port 3 as the request target.
            val remoteEndpoint = XLinkEndPoint(endpoint.address).also {
                it.localPort = 3
            }

            var hardwareVersion = 0L

            // A failed read is only logged, so the check still runs with hardwareVersion left at
            // 0.
            try {


                // One attempt with a 500 ms timeout and no retries.
                val resp = session.call(
                    XLinkHSCommands.readConfig(0x24, 4, true)
                )
                    .setTo(remoteEndpoint)
                    .timeout(500)
                    .retry(0)
                    .execute().notNullResult as RawBuffer


                // Reads the first 4 bytes as an unsigned 32-bit value. A Long holds the full
                // range, up to 4294967295, without going negative.
                hardwareVersion = BitConvert.toU32(resp.buffer, 0)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }


            // 通用固件

            val commonUpgradeInfo =
                firmwareChecker.check(0x88, hardwareVersion, "1.0.0")


            // A null result means no update, and the list stays empty.
            if (commonUpgradeInfo != null) {


                // 设置版本显示字符串
                commonUpgradeInfo.localVersionString = Version.toString3(commonUpgradeInfo.localVersion)
                commonUpgradeInfo.serverVersionString =
                    Version.toString3(commonUpgradeInfo.serverVersion)

                // After flashing, the flow waits 120000 ms, which is two minutes.
                commonUpgradeInfo.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                commonUpgradeInfo.postAction.waitTime = 120_000


                list.add(commonUpgradeInfo)
            }

        } catch (ex: Exception) {
            // Wraps every failure with a localized message and keeps the original exception as the
            // cause.
            throw AppException(XRTKUpgradeChecker.ERR_5003, Res.getString(R.string.operation_0228_371), ex)
        }

        return list
    }

}
