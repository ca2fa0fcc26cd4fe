/*
 * Asks the device for its version info over the given endpoint and turns the answer into a list of
 * firmware updates. checkUpdate needs a local session and sends one device-info command built
 * through ProtocolRetrofit. It then runs the shared module checker twice, once for the device
 * firmware and once for the radio module, and marks radio updates with a wait post-action. Errors
 * surface as AppException with code 3001 when there is no session, or 3003 for anything that fails
 * inside the request and checks.
 */
package com.ralranix.agri.operation.component.upgrade.v2.wg

import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.CommonFirmwareChecker
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.wg.WGCommand
import com.ralranix.agri.operation.session.protocol.wg.WGCommandFactory
import com.ralranix.agri.operation.session.protocol.wg.WGCommands
import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit

class WGUpgradeChecker(val endpoint: IEndPoint) : IUpgradeChecker {

    companion object {
        val ERR_3001 = 3001
        val ERR_3002 = 3002
        val ERR_3003 = 3003
    }

    private val moduleChecker: CommonFirmwareChecker = CommonFirmwareChecker()

    override fun checkUpdate(): List<FirmwareUpgradeInfo> {
        val resultList = mutableListOf<FirmwareUpgradeInfo>()
        val session = SessionManager.getLocalSession()
        // This throw sits outside the try, so it keeps code 3001 instead of being wrapped as 3003.
        if (session == null) {
            throw AppException(ERR_3001, "通信初始化失败，请检查背夹通信")
        }

        try {
            val protocolRetrofit = ProtocolRetrofit.Builder()
                .addCommandFactory(WGCommand::class.java, WGCommandFactory())
                .build()
            val commands = protocolRetrofit.create(WGCommands::class.java)

            // A result that is not a WGDeviceInfoResult fails the cast and is rethrown below as
            // 3003.
            val result = session.call(commands.getDeviceInfo())
                .setTo(endpoint)
                .timeout(1000)
                .execute()
                .getNotNullResult() as WGDeviceInfoResult

            //设备固件更新
            val moduleResult = moduleChecker.check(1000000, result.SoftwareVersion, Version.toString(result.HardwareVersion))
            // A null check result means no update is offered for that module.
            if (moduleResult != null) {
                resultList.add(moduleResult)
            }


            //无线电模块更新
            val radioResult = moduleChecker.check(1000001, result.ModuleRadioVersion, "1.0.0")
            if (radioResult != null) {
                radioResult.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                // 1000 * 60 * 2 = 120000.
                radioResult.postAction.waitTime = 1000 * 60 * 2
                resultList.add(radioResult)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw AppException(ERR_3003, "发生未知异常", e)
        }

        // The comparator ranks any item with key 0x82 ahead of whatever it is compared with and
        // treats all other pairs as equal.
        resultList.sortWith { a, b ->
            if (a.key == 0x82) -1 else 0
        }
        return resultList
    }
}
