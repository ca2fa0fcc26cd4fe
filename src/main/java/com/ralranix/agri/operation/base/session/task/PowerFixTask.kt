/*
 * Corrects a P-series UAV whose flight controller product type does not match its serial number,
 * then waits for the power system status. run reads the flight controller config and caches it in
 * uav.fcConfig. Only on a mismatch does it write the config back with the corrected type and push
 * that type to four ESC modules. Progress goes out through publishProgress as one SUCCESS or ERROR
 * event per ESC, then one WAITING event before polling. Config read and write failures become
 * AppException; ESC failures are only reported as progress.
 */
package com.ralranix.agri.operation.base.session.task

import com.xa.xdk.common.Res
import com.ralranix.agri.common.AppException
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.base.protocol.model.other.SetESCConfigParams
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfig2Data

class PowerFixTask(private val uav:Uav): AbstractProgressTask<FixProgress, Boolean>() {
    /**
     * Error codes carried by the AppException thrown from getFCConfig and setFCConfig.
     */
    val ERR_GET_FC_CONFIG = -1
    val ERR_SET_FC_CONFIG = -2


    override fun run(): Boolean {
        // Each check here throws before any command is sent: no serial, a non-P serial, no local
        // session or no local endpoint.
        val sn = uav.sn?:throw NullPointerException("uav sn is null")

        if(!UavModelUtil.isSeriesP(sn)){
            throw RuntimeException("uav sn is not p model")
        }

        val session = SessionManager.getLocalSession()?: throw NullPointerException("session")
        val endPoint = uav.localEndpoint?: throw NullPointerException("endpoint")

        val fcConfig = getFCConfig(session, endPoint)
        uav.fcConfig.update(fcConfig)

        // A matching product type skips both writes and goes straight to polling.
        if(!UavModelUtil.isMatchModelAndProduct(sn,fcConfig.ProductType)){
            fcConfig.ProductType = UavModelUtil.getProductType(sn)
            // The config write comes first, and its failure throws AppException, so no ESC is
            // touched.
            setFCConfig(session,endPoint,fcConfig)
            setEscs(endPoint, session, fcConfig)
        }

        uav.powerSystemData.invalidate()

        publishProgress(FixProgress(FixProgress.WAITING,0,null))
        // Polls every 500 ms for at most 10 rounds, about 5 s. The loop ends early once there are
        // at least four status entries and none of the first four equals 10, or on interrupt. With
        // fewer than four entries, all 10 rounds run.
        var countDown = 10
        var retryFinish = false
        do{
            val status = uav.powerSystemData.status.map { it.toInt() }
            if(status.size >= 4){
                val success = status[0] != 10 && status[1] != 10 && status[2] != 10 && status[3] != 10
                retryFinish = success
            }

            countDown --
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                break
            }

        }while(!retryFinish && countDown > 0)

        return true
    }

    /**
     * Targets modules 1 to 4 (moduleIndex is i + 1), while progress events carry the 0-based i. A
     * null, false or throwing reply is reported as ERROR, and the loop goes on to the next module.
     */
    private fun setEscs(endpoint: IEndPoint, session: ISession, fcConfig: FCConfig2Data) {
        for(i in 0..3){
            val command = CommandManager.otherCommand.setESCConfig(SetESCConfigParams(fcConfig.ProductType))
            command.moduleIndex = i + 1
            try{
                val success = session.call(command)
                        .setTo(endpoint)
                        .execute()
                        .result
                if(success == null || !success){
                    throw FailureException()
                }
                publishProgress(FixProgress(FixProgress.SUCCESS,i,null))
            }catch (e:Exception){
                publishProgress(FixProgress(FixProgress.ERROR,i,e))
            }
        }
    }

    /**
     * Copies each listed field from the config just read, so only ProductType, already replaced in
     * run, differs.
     */
    private fun setFCConfig(session: ISession, endpoint: IEndPoint, oldConfig:FCConfig2Data) {
        val data = SetFCConfig2Data().apply {
            RollGain = oldConfig.RollGain
            PitchGain = oldConfig.PitchGain
            YawGain = oldConfig.YawGain
            HeightGain = oldConfig.HeightGain
            AircraftType = oldConfig.AircraftType
            SafetyType = oldConfig.SafetyType
            SafetyHeight = oldConfig.SafetyHeight
            ESCType = oldConfig.ESCType
            SafeVoltageL1 = oldConfig.SafeVoltageL1
            SafeVoltageL2 = oldConfig.SafeVoltageL2
            HasError = oldConfig.HasError
            ProductType = oldConfig.ProductType
            BatterySeries = oldConfig.BatterySeries
            StickMode = oldConfig.StickMode
            IMUPositionX = oldConfig.IMUPositionX
            IMUPositionY = oldConfig.IMUPositionY
            IMUPositionZ = oldConfig.IMUPositionZ
            GPSPositionX = oldConfig.GPSPositionX
            GPSPositionY = oldConfig.GPSPositionY
            GPSPositionZ = oldConfig.GPSPositionZ
        }

        try {
            val success= session.call(CommandManager.fcCommand.setFCConfig2(data))
                    .setTo(endpoint)
                    .execute()
                    .result
            if(success == null || !success){
                throw FailureException()
            }
        }catch (e:Exception){
            throw AppException(ERR_SET_FC_CONFIG, Res.getString(R.string.operation_0228_108),e)
        }
    }

    /**
     * A null result throws inside the try, so it is wrapped as ERR_GET_FC_CONFIG just like a
     * transport failure.
     */
    private fun getFCConfig(session:ISession, endpoint: IEndPoint): FCConfig2Data {
        try {
            return session.call(CommandManager.fcCommand.getFCConfig2(FCConfig2Data()))
                    .setTo(endpoint)
                    .execute()
                    .result?:throw NullPointerException("fc config is null")
        }catch (e:Exception){
            throw AppException(ERR_GET_FC_CONFIG,Res.getString(R.string.operation_0228_109),e)
        }
    }
}
