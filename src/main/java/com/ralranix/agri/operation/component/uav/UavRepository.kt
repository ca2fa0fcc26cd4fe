/*
 * Syncs the account's drone list from the cloud (Cloud.AGRI) into the local UavEntity table, and
 * sends spray, spread and flight-controller commands to a chosen Uav. The cloud path makes one
 * blocking getAccountDetailRx call. It may then rewrite the ground-station link settings in
 * SettingHelper, and it always wipes and refills the table before UavManager reloads. Each command
 * method returns a SimpleTask whose run takes a session from SessionManager and an endpoint from
 * the Uav, then sends its commands one after another through call, setTo and execute.
 */
package com.ralranix.agri.operation.component.uav

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData

import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.sp.SettingHelper
import com.ralranix.agri.operation.session.link.dt.DTEndPoint
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetSwitchesData
import com.ralranix.agri.operation.session.protocol.fc.model.TestModeResult
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayConfigData
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode1ControlData
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode2ControlData
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.AccountBean
import com.ralranix.cloud.agri.model.GroundStationBean

import java.util.Locale

class UavRepository {
    /**
     * Alias of the SettingHelper object; only setSprayControl reads through it, the other methods
     * call SettingHelper directly.
     */
    private val settingHelper = SettingHelper

    /**
     * Wraps the whole sync in a SimpleTask exposed as LiveData, so the caller sees loading, data
     * or error through Resource instead of a return value.
     */
    fun updateUavInfo(
        context: Context,
        token: String,
        userId: String
    ): LiveData<Resource<List<Uav>>> {
        return object : SimpleTask<List<Uav>>() {
            override fun run(): List<Uav>? {
                var uavs =
                    Cloud.AGRI.getAccountDetailRx(token).blockingSingle().data as AccountBean?
                if (uavs?.gs != null) {
                    // Link settings change only when the account has a ground station; otherwise
                    // the stored addresses, channel and network id stay as they were.
                    updateLinkSettings(uavs.gs!!)
                }
                // Runs even when the account detail is null, in which case the stored drone table
                // ends up empty.
                saveUav(uavs)
                // The task's data is what UavManager.load() yields after the save, not the cloud
                // beans just mapped.
                return UavManager.load().getAll()
            }
        }.onError(object : AbstractTask.Action<Throwable> {
            // Failures are only logged here; the LiveData still carries the error from the task.
            override fun call(t: Throwable?) {
                Log.d("DEBUG", t?.message.toString())
            }
        }).asLiveData()
    }

    /**
     * Synchronous version without the link-setting update: false means no network and no request
     * was made, and true means the list was fetched and stored.
     */
    fun updateUserUavList(context: Context, token: String): Boolean {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return false
        }
        var uavs = Cloud.AGRI.getAccountDetailRx(token).blockingSingle().data as AccountBean?
        saveUav(uavs)
        return true
    }

    /**
     * Replaces the stored drones with the given account's list; a null account or a null list
     * stores nothing and leaves the table empty.
     */
    private fun saveUav(result: AccountBean?) {
        val uavEntity =
            result?.uavs?.map {
                return@map UavEntity().apply {
                    // A bean without sn throws here, and because mapping finishes before deleteAll
                    // the old rows then stay untouched.
                    sn = it.sn!!
                    aAddr = it.a_addr
                    fcId = it.fc_id
                    lockAt = it.lock_at
                    name = it.name
                    // Keeps the whole cloud bean as JSON beside the few columns copied out above.
                    rawData = JsonUtils.gson.toJson(it)
                }
            } ?: arrayListOf()
        // Delete then insert makes this a full replacement, so drones removed from the account
        // vanish locally.
        PrivateDB.getDatabase().uavDao().deleteAll()
        PrivateDB.getDatabase().uavDao().insertAll(uavEntity)
    }

    private fun updateLinkSettings(gs: GroundStationBean) {
        // An unparsable ground-station address falls back to a fixed default endpoint instead of
        // aborting the sync.
        val dtEndPoint = try {
            DTEndPoint(gs.g_addr)
        } catch (e: Exception) {
            e.printStackTrace()
            DTEndPoint("00:00:00:00")
        }
        SettingHelper.setDTLocalAddress(dtEndPoint.toString())
        // RC address is built from the last two bytes of the DT address
        val rcAddress = dtEndPoint.address.let { "10.0.${it[2].toInt() and 0xFF}.${it[3].toInt() and 0xFF}" }
        SettingHelper.setRCLocalAddress(rcAddress)
        Log.d("DEBUG", "dt local address: ${HexString.valueOf(dtEndPoint.address)}")
        Log.d("DEBUG", "rc local address: ${HexString.valueOf(UsbEndPoint(rcAddress).address)}")
        // Channel text that fails to parse is stored as "0".
        var channelD = try {
            gs.channel.toInt().let {
                // Under a Korean locale the channel is folded into 1..11 for non-negative input:
                // 15 gives 15 % 11 + 1 = 5, and 11 gives 1.
                if (Locale.getDefault().language == "ko") {
                    (it % 11) + 1
                } else {
                    it
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        SettingHelper.setDTChannel(channelD.toString())
        // The network id uses the same rule as the channel: parse failure stores "0".
        var networkIdD = try {
            gs.network_id.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        SettingHelper.setDTNetworkId(networkIdD.toString())
    }

    /**
     * Builds a task that makes the drone flash its indicator, returning false when no command was
     * sent.
     */
    fun setUavTwinkle(uav: Uav): SimpleTask<Boolean> {
        return object : SimpleTask<Boolean>() {
            override fun run(): Boolean? {
                // Both the local session and the local endpoint must exist, otherwise run throws
                // even when the remote link would be used.
                var session = SessionManager.getLocalSession() ?: throw IllegalArgumentException("")
                var endPoint = uav.localEndpoint ?: throw IllegalArgumentException("")
                // When link 1 is offline the command goes over the remote session instead, and a
                // missing remote session or endpoint ends with false.
                if (!uav.getLinkStatus(1).isOnLine()) {
                    session = SessionManager.getRemoteSession() ?: return false
                    endPoint = uav.remoteEndpoint ?: return false
                }
                // Module id 10 selects the spray V5 twinkle and id 25 the spread twinkle; if both
                // are present, 10 wins.
                return if (uav.moduleManager.contain(10)) {
                    val sprayData = uav.sprayData
                    val newColor = uav.color
                    // The indicator colour is pushed only when the drone's stored colour differs
                    // from the Uav's current colour.
                    if (sprayData.indicatorColor != newColor) {
                        // If either config call throws, the error is swallowed and the twinkle
                        // below is still sent with the old colour.
                        try {
                            val command1 = CommandManager.sprayV5Command.getSprayConfig()
                            // Reads the live config first so the write below keeps the drone's
                            // current searchlight brightness and atomiser delay.
                            sprayData.update(
                                session.call(command1)
                                    .setTo(endPoint)
                                    .retry(0)
                                    .execute()
                                    .result
                            )
                            val command2 = CommandManager.sprayV5Command.setSprayConfig(
                                SetSprayConfigData(
                                    newColor, sprayData.searchLightBrightness, sprayData.atomDelay
                                )
                            )
                            session.call(command2)
                                .setTo(endPoint)
                                .retry(0)
                                .execute()
                                .result
                        } catch (e: java.lang.Exception) {
                        }
                    }
                    val command = CommandManager.sprayV5Command.setSprayTwinkle()
                    session.call(command).setTo(endPoint).retry(0).execute().booleanResult
                } else if (uav.moduleManager.contain(25)) {
                    val command = CommandManager.SPREAD_COMMAND_V_1.setSpreadTwinkle()
                    session.call(command).setTo(endPoint).retry(0).execute().booleanResult
                } else {
                    // Neither module present: no command is sent.
                    false
                }
            }
        }
    }

    /**
     * Builds a task that loads manual spray values from settings, selects spray mode 2 or 1, then
     * sends a switches command; only that last reply decides success.
     */
    fun setSprayControl(uav: Uav): SimpleTask<Boolean> {
        return object : SimpleTask<Boolean>() {
            override fun run(): Boolean? {
                // The mode comes from settings, with false meaning mode 1 when nothing is saved.
                val isJapanSprayMode2 =
                    settingHelper.isJapanSprayMode2(false)
                val session =
                    SessionManager.getLocalSession() ?: return false
                val endPoint =
                    uav.localEndpoint ?: return false

                if (isJapanSprayMode2) {
                    val flow = settingHelper.getSprayManualDosage(6)
                    val level = settingHelper.getSprayManualLivel(5)
                    val sprayConfig = SprayMode2ControlData()
                    // Converts the saved dosage by ×100: the default 6 gives 6 × 0.1 × 1000 = 600.
                    sprayConfig.Dosage = (flow * 0.1 * 1000.0).toInt()
                    sprayConfig.Span = 300
                    sprayConfig.Droplet = level
                    val command1 = CommandManager.sprayV5Command.setSprayControlData(
                        2,
                        sprayConfig
                    )
                    // The replies to the data and mode calls in both branches are not checked;
                    // only the switches call below can fail the task.
                    session.call(command1)
                        .setTo(endPoint)
                        .execute()
                        .result ?: false
                    val command =
                        CommandManager.sprayV5Command.setSprayControl(2)
                    val result1 = session.call(command)
                        .setTo(endPoint).execute().result ?: false
                } else {
                    // Default flow is 600, split below between pump slots 2 and 3.
                    val flow = settingHelper.getSprayManualFlow(6 * 100)
                    val level = settingHelper.getSprayManualLivel(5)
                    val spray2 = SprayMode1ControlData()
                    // Integer halving: 600 gives 300 per pump, and 601 also gives 300 each.
                    spray2.PumpRate[2] = flow / 2
                    spray2.PumpRate[3] = flow / 2
                    spray2.AtomizerSpeedLevel[2] = level.toShort()
                    spray2.AtomizerSpeedLevel[3] = level.toShort()
                    val command1 = CommandManager.sprayV5Command.setSprayControlData(
                        1,
                        spray2
                    )
                    session.call(command1)
                        .setTo(endPoint).execute().result ?: false
                    val command =
                        CommandManager.sprayV5Command.setSprayControl(1)
                    val result1 = session.call(command)
                        .setTo(endPoint).execute().result ?: false
                }
                val command = CommandManager.fcCommand.setSwitches(SetSwitchesData(6))
                val result =
                    session.call(command).setTo(endPoint).execute().result
                // A null or false reply throws FailureException, so the task fails instead of
                // returning.
                if (result != true) {
                    throw FailureException()
                }
                // The returned value tells which mode was used (true for mode 2), not whether the
                // command succeeded.
                return isJapanSprayMode2
            }
        }
    }

    /**
     * Builds a task sending the test-mode command: mode 3 in the JAPAN flavour, otherwise 1.
     */
    fun setTestMode(uav: Uav): SimpleTask<TestModeResult> {
        return object : SimpleTask<TestModeResult>() {
            override fun run(): TestModeResult? {
                val mode = if (AppConfig.FLAVORS.JAPAN) {
                    3
                } else {
                    1
                }
                val session = SessionManager.getLocalSession()
                if (session != null) {
                    val endpoint = uav.localEndpoint
                    val command = CommandManager.fcCommand.testMode(mode)
                    return session.call(command).noWait(true).setTo(endpoint).execute().result
                }
                // Without a local session, nothing is sent and the result is null.
                return null
            }
        }
    }
}
