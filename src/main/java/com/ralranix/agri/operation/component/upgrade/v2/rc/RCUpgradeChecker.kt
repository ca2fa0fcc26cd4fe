/*
 * Builds the list of firmware updates for the connected remote controller in three phases. First
 * it refreshes the module list from the device. Then it sends one FirmwareQuery per module to the
 * firmware center. Finally it checks each module's local versions against what the center
 * returned. The modules used are types 1, 6 and 2, which the code's comments label main, keyboard
 * and xlink; device type 21 also queries an XRTK endpoint under key 140. Failures in the required
 * steps become AppException codes 3001–3006, while XRTK failures are only logged.
 */
package com.ralranix.agri.operation.component.upgrade.v2.rc

import com.xa.kit.widget.rc.RCManager
import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareCenterChecker
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.IUpgradeChecker
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.cloud.firmware.model.FirmwareQuery

class RCUpgradeChecker : IUpgradeChecker {

    private val firmwareChecker = FirmwareCenterChecker()

    /**
     * Passed as the force flag for the main, keyboard and key-140 checks; the xlink checks pass
     * true directly instead.
     */
    private var forceUpdate = false

    init {
        if (AppConfig.DEBUG.RELEASE_MODE) {
            forceUpdate = false
        } else {
            forceUpdate = false
        }
    }

    /**
     * Returns an empty list when no check reports an update. The module refresh must come before
     * every find call so that queries and checks use versions just read from the device.
     */
    override fun checkUpdate(): List<FirmwareUpgradeInfo> {
        val checkResultList = mutableListOf<FirmwareUpgradeInfo>()
        val rc = RCManager.current
        val session = SessionManager.getLocalSession()
        // Fails with 3001 before any device traffic is attempted.
        if (session == null) {
            throw AppException(ERR_3001, Res.getString(R.string.operation_0228_372))
        }

        //request firmware version
        val queryList = ArrayList<FirmwareQuery>()
        val deviceType = rc.deviceType
        // A zero device type stops the check with 3005 before any module lookup.
        if (deviceType == 0) {
            throw AppException(ERR_3005, Res.getString(R.string.operation_0228_374))
        }
        // Any failure here comes out as 3002.
        updateModuleList(session, rc)
        //main
        rc.modules.find(1)?.run {
            val mtKey = getMTKeyOfMain(deviceType)
            val hw = this.hardwareString
            queryList.add(FirmwareQuery(mtKey, hw))
        }
        //keyboard
        rc.modules.find(6)?.run {
            val mtKey = getMTKeyOfKeyboard(deviceType)
            // Hardware versions below 1.0.0 are raised to 1.0.0 before hardwareString is read; the
            // same raise is repeated in the check phase so the query and the check send the same
            // string.
            if (this.hardwareVersion < ModuleVersion.toLong("1.0.0")) {
                this.hardwareVersion = ModuleVersion.toLong("1.0.0")
            }
            val hw = this.hardwareString
            queryList.add(FirmwareQuery(mtKey, hw))
        }
        //xlink
        rc.modules.find(2)?.run {
            // Device type 21 queries key 141 with hardware forced to 2.0.0, and also key 140 from
            // the XRTK device info; other types query key 130 with hardware forced to 1.0.0.
            // Forcing overwrites the version the device reported.
            if (rc.deviceType == 21) {
                val mtKey = 141
                this.hardwareVersion = ModuleVersion.toLong("2.0.0")
                val hw = this.hardwareString
                queryList.add(FirmwareQuery(mtKey, hw))
                // If the XRTK call fails, only the key-140 query is missing; the server request
                // still runs with the other queries.
                try {
                    val xrtk = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)
                    val xi = session
                        .call(xrtk.deviceInfo)
                        .setTo(XLinkEndPoint.getLocal().apply {
                            hwPort = XLinkHSPack.hwPort(2, 8)
                            toPort = 8
                            fromPort = 2
                            localPort = 0
                        })
                        .execute()
                        .getNotNullResult()
                    val hwVersion = Version.toString(xi.HardwareVersion)
                    queryList.add(
                        FirmwareQuery(
                            140,
                            hwVersion
                        )
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                val mtKey = 130
                this.hardwareVersion = ModuleVersion.toLong("1.0.0")
                val hw = this.hardwareString
                queryList.add(FirmwareQuery(mtKey, hw))
            }
        }
        //request server
        try {
            // Any exception from the firmware center is wrapped as 3006 and ends the check.
            firmwareChecker.update(queryList)
        } catch (ex: Exception) {
            //ERR_3006
            throw AppException(
                ERR_3006,
                Res.getString(R.string.firmware_upgrade_request_server_fail),
                ex
            )
        }
        //check upgrade at local
        try {
            // A missing main module fails with 3004 only after the server request, and the
            // AppException handler below rethrows it unchanged.
            if (rc.modules.find(1) == null) {
                throw AppException(ERR_3004, Res.getString(R.string.operation_0228_373))
            }
            //main
            rc.modules.find(1)?.run {
                val mtKey = getMTKeyOfMain(deviceType)
                val info = firmwareChecker.check(
                    mtKey,
                    this.softwareVersion,
                    this.hardwareString,
                    forceUpdate
                )
                info?.let {
                    checkResultList.add(it)
                }
            }

            //keyboard
            rc.modules.find(6)?.run {
                val mtKey = getMTKeyOfKeyboard(deviceType)
                if (this.hardwareVersion < ModuleVersion.toLong("1.0.0")) {
                    this.hardwareVersion = ModuleVersion.toLong("1.0.0")
                }
                val info = firmwareChecker.check(
                    mtKey,
                    this.softwareVersion,
                    this.hardwareString,
                    forceUpdate
                )
                info?.let {
                    checkResultList.add(it)
                }
            }

            //xlink
            rc.modules.find(2)?.run {
                getMTKeyOfXLink(deviceType)
                if (rc.deviceType == 21) {
                    this.hardwareVersion = ModuleVersion.toLong("2.0.0")
                    // Unlike the main and keyboard checks, this passes true as the force flag; a
                    // result gets readable version strings and a 120000 ms wait after it is
                    // flashed.
                    val info = firmwareChecker.check(
                        141,
                        this.softwareVersion,
                        this.hardwareString,
                        true
                    )
                    info?.let {
                        it.localVersionString = Version.toString(it.localVersion)
                        it.serverVersionString = Version.toString(it.serverVersion)
                        it.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                        it.postAction.waitTime = 120L * 1000
                        checkResultList.add(it)
                    }
                } else {
                    this.hardwareVersion = ModuleVersion.toLong("1.0.0")
                    val info = firmwareChecker.check(
                        130,
                        this.softwareVersion,
                        this.hardwareString,
                        true
                    )
                    info?.let {
                        it.localVersionString = Version.toString(it.localVersion)
                        it.serverVersionString = Version.toString(it.serverVersion)
                        it.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                        it.postAction.waitTime = 120L * 1000
                        checkResultList.add(it)
                    }
                }
            }

        } catch (ex: AppException) {
            // Rethrowing unchanged keeps specific codes such as 3004 from being turned into 3003.
            throw ex
        } catch (ex: Exception) {
            // Any other failure during the local checks is wrapped as 3003 with a fixed message.
            throw AppException(ERR_3003, "发生未知异常", ex)
        }
        //check xlink-xrtk
        try {
            // The device info is fetched again because the earlier result was local to the query
            // block; on failure the key-140 result is simply left out.
            if (rc.deviceType == 21) {
                val xrtk = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)
                val xi = session
                    .call(xrtk.deviceInfo)
                    .setTo(XLinkEndPoint.getLocal().apply {
                        hwPort = XLinkHSPack.hwPort(2, 8)
                        toPort = 8
                        fromPort = 2
                        localPort = 0
                    })
                    .execute()
                    .getNotNullResult()
                val info = firmwareChecker.check(
                    140,
                    xi.SoftWareVersion,
                    Version.toString(xi.HardwareVersion), forceUpdate
                )
                info?.let {
                    it.postAction.type = FirmwareUpgradeInfo.PostAction.TYPE_WAIT
                    // 60L * 1000 gives a 60000 ms wait after this firmware is applied.
                    it.postAction.waitTime = 60L * 1000
                    checkResultList.add(it)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The comparator puts key 130 first and treats all other pairs as equal;
        // MutableList.sortWith is stable, so the other items keep their order of being added.
        checkResultList.sortWith(RCUpgradeCheckerComparator)

        return checkResultList
    }

    /**
     * A null result is turned into an exception, so every failure here, including a null result,
     * reaches the caller as 3002. Each reported module is copied into a new RCModule with type,
     * hardware and software versions, and the controller's module collection is updated from that
     * list.
     */
    private fun updateModuleList(session: ISession, rc: RC) {
        try {
            val moduleInfo = session
                .call(CommandManager.rcCommand.getModuleList(0))
                .execute().getResult() ?: throw NullPointerException("no result")
            rc.modules.update(moduleInfo.list.map { module ->
                val m = RCModule()
                m.type = module.type
                m.hardwareVersion = module.hardwareVersion
                m.softwareVersion = module.softwareVersion
                m
            })
        } catch (ex: Exception) {
            throw AppException(ERR_3002, Res.getString(R.string.operation_0228_375), ex)
        }
    }

    /**
     * Maps device type to the firmware key of the main module; for example 20 gives 133, and any
     * unlisted type gives 0.
     */
    private fun getMTKeyOfMain(model: Int): Int {
        return when (model) {
            1 -> {
                131
            }
            20 -> {
                133
            }
            21 -> {
                137
            }
            else -> {
                0
            }
        }
    }

    /**
     * Same mapping for the keyboard module: 1 gives 132, 20 gives 134, 21 gives 138, anything else
     * 0.
     */
    private fun getMTKeyOfKeyboard(model: Int): Int {
        return when (model) {
            1 -> {
                132
            }
            20 -> {
                134
            }
            21 -> {
                138
            }
            else -> {
                0
            }
        }
    }

    private fun getMTKeyOfXLink(model: Int): Int {
        return when (model) {
            1, 20 -> {
                130
            }
            21 -> {
                141
            }
            else -> {
                0
            }
        }
    }

    /**
     * 3001 means no session, 3002 a failed module-list read, 3003 an unexpected local-check error,
     * 3004 no main module, 3005 a device type of 0, and 3006 a failed server request.
     */
    companion object {

        val ERR_3001: Int = 3001
        val ERR_3002: Int = 3002
        val ERR_3003: Int = 3003
        val ERR_3004: Int = 3004
        val ERR_3005: Int = 3005
        val ERR_3006: Int = 3006

    }

}
