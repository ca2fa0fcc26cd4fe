/*
 * Queries the remote controller's device info over the local session and compares its software and
 * radio-module versions through CommonFirmwareChecker. It returns zero, one or two upgrade items.
 * A missing session fails as ERR_3001 before any command is sent, and any exception inside the
 * query or comparison is rethrown as ERR_3003 with the cause attached.
 */
package com.ralranix.agri.operation.component.upgrade.v2.wg

import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.CommonFirmwareChecker
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint

class WGRCUpgradeChecker(
    val endpoint: XLinkEndPoint
) : IUpgradeChecker {

    private val moduleChecker = CommonFirmwareChecker()

    override fun checkUpdate(): List<FirmwareUpgradeInfo> {
        val result = ArrayList<FirmwareUpgradeInfo>()
        val session = SessionManager.getLocalSession()
        if (session == null) {
            throw AppException(ERR_3001, "通信初始化失败，请检查背夹通信")
        }

        try {
            val commandWG = CommandManager.wgrcCommand
            // These lines set the packet type and local port on the shared endpoint instance
            // before the call. The activity holds the same object in its upgrade context, so it
            // sees these changes too.
            endpoint.packetType = 0x0000
            endpoint.localPort = 2
            // 获取遥控器版本信息
            val option = (session.call(commandWG.deviceInfo)
                .setTo(endpoint)
                .timeout(1000)
                .execute().getNotNullResult() as WGDeviceInfoResult)
            // 遥控器升级信息比对
            var info: FirmwareUpgradeInfo? = moduleChecker.check(
                1000000, // 遥控器的MCU版本
                option.SoftwareVersion,
                Version.toString(option.HardwareVersion)
            )
            // A null result from check adds no item for that module.
            if (info != null) {
                result.add(info)
            }

            // 电台固件更新
            info = moduleChecker.check(
                1000001, // 遥控器射频升级
                option.ModuleRadioVersion,
                "1.0.0"
            )
            if (info != null) {
                // After the radio firmware is applied, the item waits 120 * 1000 = 120000 ms.
                info.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                info.postAction.waitTime = 120 * 1000L
                result.add(info)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Every Exception raised in the try block is rethrown with code 3003, including a
            // failed cast of the device-info result.
            throw AppException(ERR_3003, "发生未知异常", e)
        }

        // The comparator only inspects the left item. It returns -1 when that item's key is 130
        // and 0 otherwise.
        result.sortWith(Comparator { o1, _ ->
            if (o1.key == 130) -1 else 0
        })
        return result
    }

    /**
     * These codes are passed to AppException. 3001 means there is no local session, and 3003 wraps
     * a failure during the check.
     */
    companion object {
        val ERR_3001: Int = 3001

        val ERR_3002: Int = 3002

        val ERR_3003: Int = 3003
    }
}
