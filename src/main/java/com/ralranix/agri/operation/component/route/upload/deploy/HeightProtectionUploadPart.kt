/*
 * Uploads the route's height-protection setting to the flight controller as a safe height in
 * centimetres. It only does so when module 1 is present with firmware at least 1.82.0; otherwise
 * deploy returns without sending anything and without error. The value comes from the option's
 * protection factor and is forced to 0 when it is below 10 or the feature is off, then sent with
 * retries and logged. A rejected command, a command error and a timeout each become an
 * UploadException with its own code and text; other exceptions leave deploy unchanged.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarSafeHeight

class HeightProtectionUploadPart : BaseDeployer() {
    private val CODE_SAFEHEIGHT_FAIL = 9001
    private val CODE_SAFEHEIGHT_TIMEOUT = 9002
    private val CODE_SAFEHEIGHT_ERROR = 9003
    /**
     * @Description 部署前调
     */
    override fun preDeploy(uc: RouteUploadContext) {
        uc.publishProgress(Res.getString(R.string.operation_0228_142))
    }

    /**
     * @Description 执行部署操作
     */
    override fun deploy(uc: RouteUploadContext) {
        val route = uc.project.route ?: throw IllegalArgumentException("No Route")
        val session = uc.session
        val endpoint = uc.endpoint
        val uav = uc.project.uav
        val option = route.option
        val moduleManager = uav.moduleManager //设备

        // A missing module skips the whole step silently rather than failing the upload.
        val moduleInfo: ModuleInfo? = moduleManager.find(1)//server模块
        if (moduleInfo != null) {
            if (moduleInfo.firmwareVersion < Version.toLong("1.82.0")) {//1.82.0 低于这个版本固件不支持设置安全高度
                return
            }
            // The factor is multiplied by 100 and truncated: 0.25 gives 25, while 0.09 gives 9 and
            // is then cleared to 0.
            var radarSafeHeight = (route.option.heightProtectionFactor * 100).toInt()
            if (radarSafeHeight < 10) {//若该值小于0.10，则按关闭处理
                radarSafeHeight = 0
            }
            // Disabled protection still sends a command, with 0, rather than skipping it.
            if (!option.heightProtectionEnabled) {
                radarSafeHeight = 0
            }

            try {
                log("Upload Height Protection")
                log("   Enabled         : ${if (radarSafeHeight > 0) "ON" else "OFF"}")
                log("   Project Height  : $radarSafeHeight cm")
                val timeout = if (endpoint is RemoteEndPoint) 2000L else 500L // 远程下更改timeout时间.
                // Up to 3 retries, each with the endpoint-dependent timeout.
                val result = session.call(CommandManager.fcCommand.setRadarSafeHeight(
                        FCRadarSafeHeight.Param(radarSafeHeight)))
                        .timeout(timeout).setTo(endpoint).retry(3).execute().result
                // Only a reply whose result field is 1 counts as success; a null reply fails.
                val success = result?.result == 1
                log("   Result          : ${if (success) "OK" else "FAIL"}")
                if (!success) {
                    throw FailureException()
                }
            } catch (e: FailureException) {
                throw UploadException(Res.getString(R.string.operation_0228_139)).code(CODE_SAFEHEIGHT_FAIL)
            } catch (e: CommandException) {
                throw UploadException(Res.getString(R.string.operation_0228_140)).code(CODE_SAFEHEIGHT_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(Res.getString(R.string.operation_0228_141)).code(CODE_SAFEHEIGHT_TIMEOUT)
            }
        }
    }

}
