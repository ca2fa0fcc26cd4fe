/*
 * Unlocks a self-locked smart battery through a chain of checks and calls run inside one
 * SingleTask. unlockBattery resolves the endpoint, the local session and the 12-byte battery id,
 * then checks the network. After that it fetches the battery SN from the cloud, stores it on
 * uav.batteryData, posts an operation record with it, and finally sends the unlock command through
 * fcCommand. Each stage wraps its failure in an AppException that carries one of the companion
 * codes, so a caller can tell which stage failed.
 */
package com.ralranix.agri.operation.component.uav.detail.battery

import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.common.utils.UnixTimeUtil
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Battery
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryProto
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.util.exception.NoNetworkException

import retrofit2.Response

class BatteryUnlockHelper {

    companion object {

        /**
         * Returns true only when the battery is a smart battery and Battery.isSelfLocked reports
         * its status as locked.
         */
        fun canUnlockBattery(battery: Battery): Boolean {
            return with(battery) {
                when {
                    !isSmartBattery -> {
                        false
                    }
                    Battery.isSelfLocked(battery.status).not() -> {
                        false
                    }
                    else -> true
                }
            }
        }

        /**
         * These are the codes placed in AppException. Each one names the failing stage: setup,
         * network check, SN lookup, record post, unlock command or lock-status query.
         */
        const val CODE_INIT_FAULT = 3001
        const val CODE_NO_NETWORK = 3002
        const val CODE_GET_SN_FAIL = 3501
        const val CODE_POST_RECORD_FAIL = 3502
        const val CODE_UNLOCK_COMMAND_FAIL = 3504
        const val CODE_GET_LOCK_STATUS_COMMAND_FAIL = 3505

        const val CODE_NEED_UNLOCK = 3506
    }

    /**
     * Order matters here. The SN must be stored on uav.batteryData before postUserAgreement reads
     * battery.sn with !!, and the unlock command is sent only after the record post succeeds.
     */
    fun unlockBattery(uav: Uav): SingleTask<Unit> = Task.singleTask<Unit> {
        // Each missing prerequisite throws IllegalArgumentException inside its own try, so it is
        // rewrapped at once as AppException with CODE_INIT_FAULT, and the cause is kept.
        val endpoint = try {
            uav.localEndpoint ?: throw IllegalArgumentException("no endpoint")
        } catch (e: IllegalArgumentException) {
            throw AppException(
                CODE_INIT_FAULT,
                "",
                e
            )
        }
        val session = try {
            SessionManager.getLocalSession() ?: throw IllegalArgumentException("no session")
        } catch (e: IllegalArgumentException) {
            throw AppException(
                CODE_INIT_FAULT,
                "",
                e
            )
        }
        val module = try {
            uav.moduleManager.find(12) ?: throw IllegalArgumentException("no battery module")
        } catch (e: IllegalArgumentException) {
            throw AppException(
                CODE_INIT_FAULT,
                "",
                e
            )
        }
        val batteryId = try {
            module.id ?: throw IllegalArgumentException("no battery id")
        } catch (e: IllegalArgumentException) {
            throw AppException(
                CODE_INIT_FAULT,
                "",
                e
            )
        }
        val batteryIdBuf = try {
            // hexStringToBytes may return null. A 24-character hex id decodes to 12 bytes, the
            // only size the check below accepts.
            HexString.hexStringToBytes(batteryId) ?: throw IllegalArgumentException("no battery uid")
        } catch (e: IllegalArgumentException) {
            throw AppException(
                CODE_INIT_FAULT,
                "",
                e
            )
        }

        try {
            require(batteryIdBuf.size == 12) {
                "invalid battery id size"
            }
        } catch (e: IllegalArgumentException) {
            throw AppException(
                CODE_INIT_FAULT,
                "",
                e
            )
        }
        // The network is checked only after local setup succeeds, so a missing endpoint reports
        // CODE_INIT_FAULT even when offline.
        if (!NetworkUtil.isNetworkAvailable(Res.context)) {
            throw AppException(
                CODE_NO_NETWORK,
                "",
                NoNetworkException(1001, null)
            )
        }

        val batterySn = getBatterySnFromServer(batteryId)
        uav.batteryData.sn = batterySn
        postUserAgreement(uav.batteryData)
        sendUnlockCommand(session, endpoint, batteryIdBuf)

    }

    private fun getLockStatus(
        session: ISession, endpoint: IEndPoint,
        uid: ByteArray
    ): Long {

        return try {
            val opt = 34 // 0x22
            val buf9 = BufferConverter(12).putBytes(uid).buffer()

            val cmd = CommandManager.fcCommand.getBatterySPPP(BatteryProto.SPPP(opt, buf9))

            val result = session
                .call(cmd)
                .timeout(1000)
                .retry(1)
                .setTo(endpoint)
                .execute().notNullResult
            val data = result.params ?: throw IllegalArgumentException("no data")
            require(data.size >= 4 * 4)
            val cvt = BufferConverter(data)
            // skip the 12-byte battery uid
            cvt.getBytes(12)
            cvt.getU32()
        } catch (e: Exception) {
            throw AppException(
                CODE_GET_LOCK_STATUS_COMMAND_FAIL, "",
                e
            )
        }
    }

    private fun sendUnlockCommand(
        session: ISession, endpoint: IEndPoint,
        batteryIdBuf: ByteArray
    ) {

        try {
            val opt = 33 // 0x21
            // The payload fills the 20-byte converter exactly: the 12-byte id followed by two U32
            // values of 1.
            val buf12 = BufferConverter(20).putBytes(batteryIdBuf).putU32(1) // unlock
                .putU32(1) // confirm
                .buffer()
            val cmd = CommandManager.fcCommand.getBatterySPPP(BatteryProto.SPPP(opt, buf12))

            val result = session
                .call(cmd)
                .timeout(1000)
                .retry(1)
                .setTo(endpoint)
                .execute().notNullResult
            val params = result.params ?: throw IllegalArgumentException("no data")
            // Only the first reply byte is checked. Any value other than 1 raises
            // FailureException, and an empty params array raises an index error; the catch below
            // rewraps both with CODE_UNLOCK_COMMAND_FAIL.
            if (params[0].toInt() != 1) {
                throw FailureException()
            }
            Log.d("xyq", "unlock battery " + true)
        } catch (e: Exception) {
            throw AppException(
                CODE_UNLOCK_COMMAND_FAIL, "",
                e
            )
        }

    }

    private fun postUserAgreement(battery: Battery) {
        try {
            // Records action 20401 with the battery SN and the current Unix timestamp as a string.
            // The returned body is not inspected; only getResult's HTTP checks can fail this step.
            Cloud.AGRI.operationRecord(
                OperationGlobal.user.accessToken,
                20401,
                battery.sn!!,
                "",
                UnixTimeUtil.getNowTimestamp().toString()
            ).execute().getResult()
        } catch (e: Exception) {
            throw AppException(
                CODE_POST_RECORD_FAIL, "",
                e
            )
        }
    }

    private fun getBatterySnFromServer(batteryId: String): String {

        return try {
            // getResult checks the HTTP layer and getData checks the API status, so a failure in
            // either layer reaches the catch.
            val sn = Cloud.AGRI.getDeviceSN2(batteryId)
                .execute()
                .getResult()
                .getData()
                .sn
            // A null or empty SN makes require run its message lambda, which throws
            // NullPointerException; the catch then turns that into CODE_GET_SN_FAIL.
            require(!sn.isNullOrEmpty()) { throw NullPointerException("no sn") }
            sn!!
        } catch (e: Exception) {
            throw AppException(
                CODE_GET_SN_FAIL, "",
                e
            )
        }

    }

    /**
     * A non-2xx response throws with its code, so a 401 gives "response code:401". A 2xx response
     * with a null body throws NullPointerException.
     */
    private fun <T> Response<T>.getResult(): T {
        return if (isSuccessful) {
            body() ?: throw NullPointerException("no body")
        } else {
            throw RuntimeException("response code:${code()}")
        }
    }

    /**
     * Status 200 returns the data, or throws ApiException 2001 if the data is null. Statuses
     * 4301–4305 become AuthApiException with that code, any other status becomes ApiException with
     * the server message, and a null status fails at status!!.
     */
    private fun <T> XagApiResult<T>.getData(): T {
        return when (status) {
            200 -> data ?: throw ApiException(2001, "no data")
            4301 -> throw AuthApiException(4301, "")
            4302 -> throw AuthApiException(4302, "")
            4303 -> throw AuthApiException(4303, "")
            4304 -> throw AuthApiException(4304, "")
            4305 -> throw AuthApiException(4305, "")
            else -> throw ApiException(status!!, message)
        }
    }


}
