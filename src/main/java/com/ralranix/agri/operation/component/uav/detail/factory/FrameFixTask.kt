/*
 * Runs a blocking sequence on the local session against the UAV's local endpoint: it reads the
 * flight-controller config, writes it back with only the product type replaced, then sends that
 * product type to each of four ESC modules. Progress goes out through publishProgress as one
 * SUCCESS or ERROR per ESC, then WAITING while power-system status is polled for up to about five
 * seconds before the cached data is invalidated. productType must be set to a nonzero value before
 * run is called. A failed config read or write is thrown as AppException carrying
 * ERR_GET_FC_CONFIG or ERR_SET_FC_CONFIG, while a failed ESC is only reported.
 */
package com.ralranix.agri.operation.component.uav.detail.factory

import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.protocol.model.other.SetESCConfigParams
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfig2Data

class FrameFixTask(private val uav: Uav) : AbstractProgressTask<FixProgress, Boolean>() {

    /**
     * These codes go into AppException so callers can tell a failed read (-1) from a failed write
     * (-2).
     */
    val ERR_GET_FC_CONFIG = -1
    val ERR_SET_FC_CONFIG = -2

    /**
     * Must be nonzero before run; zero makes run throw, but only after the config has already been
     * read and cached.
     */
    var productType = 0

    override fun run(): Boolean {
        val session = SessionManager.getLocalSession()
                ?: throw NullPointerException("session")
        val endpoint = uav.localEndpoint
                ?: throw NullPointerException("endpoint")

        // Get old config.
        val oldConfig = getFCConfig(session, endpoint)
        // Caches the freshly read config on the UAV before anything is written.
        uav.fcConfig.update(oldConfig)

        // Set product type.
        if (productType == 0) {
            throw RuntimeException("invalid product type")
        }
        // Only ProductType differs from the read config, because setFCConfig copies every other
        // field unchanged.
        oldConfig.ProductType = productType
        setFCConfig(session, endpoint, oldConfig)

        // Config all esc.
        setEscs(endpoint, session, oldConfig)

        // Refresh power system data.
        uav.powerSystemData.invalidate()
        publishProgress(FixProgress(FixProgress.WAITING, 0, null))
        // Poll budget of 10 rounds at 500 ms each, so about 5 s at most.
        var i = 10
        // Stays as last seen while fewer than four status values are reported.
        var running = true
        while (true) {
            val values = uav.powerSystemData.status
            if (values.size >= 4) {
                // True while any of the first four status values equals 10; once none does, the
                // loop ends early.
                running = !(values[0].toInt() != 10 && values[1].toInt() != 10 && values[2].toInt() != 10 && values[3].toInt() != 10)
            }
            i--
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // An interrupt ends polling early, but run still invalidates fcConfig and returns
                // true.
                break
            }
            if (false == running || i <= 0) {
                break
            }
            continue
        }

        // Refresh fc config.
        uav.fcConfig.invalidate()
        return true
    }

    @Throws(Exception::class)
    private fun setEscs(endpoint: IEndPoint, session: ISession, fcConfig: FCConfig2Data) {
        for (i in 0..3) {
            val escConfigCommand = CommandManager.otherCommand.setESCConfig(
                    SetESCConfigParams(fcConfig.ProductType))
            // Modules are addressed 1 to 4, while progress reports the zero-based index i.
            escConfigCommand.moduleIndex = i + 1
            try {
                val result = session.call(escConfigCommand)
                        .setTo(endpoint)
                        .execute()
                        .result
                if (result == null || !result) throw FailureException()
                publishProgress(FixProgress(FixProgress.SUCCESS, i, null))
            } catch (e: Exception) {
                // A failed ESC is reported and the loop moves on, so one bad module does not stop
                // the others.
                publishProgress(FixProgress(FixProgress.ERROR, i, e))
            }
        }
    }

    @Throws(Exception::class)
    private fun setFCConfig(session: ISession, endpoint: IEndPoint, oldConfig: FCConfig2Data) {
        val config = SetFCConfig2Data()
        config.RollGain = oldConfig.RollGain
        config.PitchGain = oldConfig.PitchGain
        config.YawGain = oldConfig.YawGain
        config.HeightGain = oldConfig.HeightGain
        config.AircraftType = oldConfig.AircraftType
        config.SafetyType = oldConfig.SafetyType
        config.SafetyHeight = oldConfig.SafetyHeight
        config.ESCType = oldConfig.ESCType
        config.SafeVoltageL1 = oldConfig.SafeVoltageL1
        config.SafeVoltageL2 = oldConfig.SafeVoltageL2
        config.HasError = oldConfig.HasError
        config.ProductType = oldConfig.ProductType
        config.BatterySeries = oldConfig.BatterySeries
        config.StickMode = oldConfig.StickMode
        config.IMUPositionX = oldConfig.IMUPositionX
        config.IMUPositionY = oldConfig.IMUPositionY
        config.IMUPositionZ = oldConfig.IMUPositionZ
        config.GPSPositionX = oldConfig.GPSPositionX
        config.GPSPositionY = oldConfig.GPSPositionY
        config.GPSPositionZ = oldConfig.GPSPositionZ
        try {
            val setFCConfigCommand2 = CommandManager.fcCommand.setFCConfig2(config)
            val result = session.call(setFCConfigCommand2)
                    .setTo(endpoint)
                    .execute()
                    .result
            if (result == null || !result) throw FailureException()
        } catch (e: Exception) {
            // Any failure here, including a null or false result, becomes AppException with
            // ERR_SET_FC_CONFIG.
            throw AppException(ERR_SET_FC_CONFIG, Res.getString(R.string.operation_0228_319), e)
        }
    }

    @Throws(Exception::class)
    private fun getFCConfig(session: ISession, endpoint: IEndPoint): FCConfig2Data {
        try {
            val fcConfig2Res = session.call(CommandManager.fcCommand.getFCConfig2(FCConfig2Data()))
                    .setTo(endpoint)
                    .execute()
                    .result
            // A null reply is turned into an exception so that the catch below wraps it with
            // ERR_GET_FC_CONFIG.
            return fcConfig2Res ?: throw NullPointerException("fc config is null")
        } catch (e: Exception) {
            throw AppException(ERR_GET_FC_CONFIG, Res.getString(R.string.operation_0228_318), e)
        }
    }
}
