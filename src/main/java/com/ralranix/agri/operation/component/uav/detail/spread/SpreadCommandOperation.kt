/*
 * Runs the spreader's calibration, roller calibration, granule slot setup, manual test and motor
 * flow readout for one UAV over the local session. Each operation runs on a background task and
 * sends flight-controller spread commands to the UAV's local endpoint. The two calibration methods
 * start a command, then poll a status every 500 ms until it leaves the range 0..1, and report
 * elapsed seconds and the final status to a listener. Both calibration methods store their task in
 * calibrationTask, so stopCalibration cancels whichever one was started last before it sends
 * control 0. updateMotorFlow writes the scope limits into uav.spreadData when its asynchronous
 * reply arrives.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.util.Log

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.SessionCallback
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadMode1ControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadMode6ControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadScope

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

class SpreadCommandOperation(val uav: Uav) {

    /**
     * Holds the most recently started calibration or roller task; each start overwrites it, and
     * stopCalibration cancels through it.
     */
    private var calibrationTask: AbstractProgressTask<CalibrationProgress, Int>? = null

    interface OnCalibrationListener {
        /**
         * Receives elapsed polling time in whole seconds, because the progress time in
         * milliseconds is divided by 1000.
         */
        fun onProgress(time: Long)

        /**
         * Null when the thrown exception carries no message.
         */
        fun onError(msg: String?)

        fun onSuccess()
    }

    interface OnGranuleEditListener {
        fun onSucced()
        fun onFail(e: Throwable)
    }

    fun stopCalibration() {
        // Cancelling first ends the polling loop through isRunning. Control 0 is then sent on a
        // separate task, and nothing is sent if there is no local session.
        calibrationTask?.cancel()
        object : AbstractTask<Boolean>() {
            override fun run(): Boolean {

                SessionManager.getLocalSession()?.let {
                    val endpoint = uav.localEndpoint
                    it.call(CommandManager.SPREAD_COMMAND_V_2.setControl(0))
                        .setTo(endpoint)
                        .retry(5)
                        .timeout(300)
                        .execute()
                }
                return false
            }
        }.start()
    }

    @Suppress("UNCHECKED_CAST")
    fun startCalibration(
        calibrationTime: Int,
        listener: OnCalibrationListener?
    ) {
        // Module 25 must be registered, or the !! throws on the caller's thread before any task is
        // created.
        val info: ModuleInfo = uav.moduleManager.find(25)!!
        val version = info.hardwareVersion
        val task = object : AbstractProgressTask<CalibrationProgress, Int>() {
            override fun run(): Int {
                val session =
                    SessionManager.getLocalSession()
                        ?: throw NullPointerException("Communication Error")

                val localEndpoint = uav.localEndpoint
                val progress = CalibrationProgress()
                // Hardware below 2.2.0, as compared through Version.toLong, takes the V1 path: it
                // first loads mode-6 control data carrying calibrationTime, then switches control
                // to 6. Newer hardware only sets V2 control to 2, and calibrationTime is not sent.
                if (version < Version.toLong("2.2.0")) {
                    session.call(CommandManager.SPREAD_COMMAND_V_1.setControlData(
                        SetSpreadControlData(6, SpreadMode6ControlData(calibrationTime))
                    )).setTo(localEndpoint).retry(5).timeout(300).execute()

                    session.call(
                        CommandManager.SPREAD_COMMAND_V_1.setControl(
                            6
                        )
                    ).setTo(localEndpoint).retry(5).timeout(300).execute()

                } else {
                    session.call(CommandManager.SPREAD_COMMAND_V_2.setControl(2))
                        .setTo(localEndpoint).retry(5).timeout(300)
                        .execute()
                }

                // The clock starts after the start commands return, so their retries are not
                // counted in the reported time.
                val t = System.currentTimeMillis()
                // The loop always polls at least once. Each round sleeps 500 ms, then reads the
                // status with one retry. A failed read is only logged and keeps the previous
                // status, so polling goes on.
                do {
                    Thread.sleep(500)
                    try {
                        val result = session.call(CommandManager.SPREAD_COMMAND_V_2.getCalibrationStatus())
                            .setTo(localEndpoint).retry(1).timeout(300).execute()
                            .result!!
                        progress.status = result.status
                        progress.time = System.currentTimeMillis() - t
                        Log.d("TAG","status ->"+result.status)
                        publishProgress(progress)
                    } catch (e:Exception) {
                        Log.d("TAG","e ->"+e.toString())
                    }
                } while (isRunning && progress.status >= 0 && progress.status < 2)
                return progress
                    .status
            }
        }.onProgress { progress ->
            listener?.onProgress(progress.time / 1000)
        }
            .onSuccess { status ->
                when (status) {
                    // Only 2 counts as success. -2 has its own message, while -1 and every other
                    // value, including 0 or 1 left after a cancel, share one message.
                    2 -> listener?.onSuccess()
                    -2 -> listener?.onError(
                        Res.getString(R.string.operation_spread_calibration_fail_4)
                    )
                    -1 -> listener?.onError(
                        Res.getString(R.string.operation_spread_calibration_fail_3)
                    )
                    else -> listener?.onError(
                        Res.getString(R.string.operation_spread_calibration_fail_3)
                    )
                }
            }
            .onError { e ->
                KitUtil.showErrorToast("Error: ${e.message}")
                // Exceptions thrown in run, such as a missing session, arrive here and show a
                // toast as well as reaching the listener.
                listener?.onError(e.message)
            }
        // The task is stored before it starts so that stopCalibration can reach it.
        calibrationTask = task
        task.start()
    }

    @Suppress("UNCHECKED_CAST")
    fun setGranuleConfig(granule: SpreadCalibrationV2.GranuleConfig, listener: OnGranuleEditListener?) {
        // The steps run in this order: send the slot config, update the local slot copy, then
        // select the slot index to use.
        Task.singleTask {
                val session =
                    SessionManager.getLocalSession() ?: throw NullPointerException("Communication Error")
                val localEndpoint = uav.localEndpoint
                session.call(CommandManager.SPREAD_COMMAND_V_2.setCalibrationConfig(granule))
                    .setTo(localEndpoint).retry(5).timeout(500).execute()
                var useIndex = granule.index
                val manager = uav.spreadData.granuleManager;
                //先更新当前状态
                manager.granules()[granule.index] = granule;
                if(!granule.isValid()){
                    //当前配置无效时，改用第一个有效的槽位
                    val defaultSlot = manager.granules().firstOrNull { it.isValid() }
                    // For example, if slot 2 was just made invalid and slot 1 is the first valid
                    // slot, index 1 is sent. If no slot is valid, granule.index itself is kept.
                    useIndex = defaultSlot?.index ?: useIndex
                }
                Log.d("CYC","setGranuleConfig当前本地设置index -》${useIndex}")
                session.call(CommandManager.SPREAD_COMMAND_V_2.setCalibrationIndex(useIndex))
                    .setTo(localEndpoint).retry(2).timeout(500).execute()
            }.success {
                // Called only after both commands finish without throwing; any exception goes to
                // onFail instead.
                listener?.onSucced()
            }.error {
                listener?.onFail(it)
            }.start()
    }

    @Suppress("UNCHECKED_CAST")
    fun setIndex(index: Int, callback: ((Boolean) -> Unit)? = null) {
        Task.singleTask {
                val session = SessionManager.getLocalSession() ?: throw NullPointerException()
                val endpoint = uav.localEndpoint ?: throw NullPointerException()
                session.call(CommandManager.SPREAD_COMMAND_V_2.setCalibrationIndex(index))
                    .setTo(endpoint).retry(2).timeout(500).execute()
            }.success {
                callback?.invoke(true)
            }.error {
                callback?.invoke(false)
            }.start()
    }

    /**
     * When enabled, the motor rate and fan speed are loaded as mode-1 data through V1, then V2
     * control is set to 1. When disabled, V2 control is set to 0. No retry or timeout is set here.
     */
    fun manualTest(enabled: Boolean, motorSpeed: Int, fanSpeed: Int) {
        object : AbstractProgressTask<Void, Boolean>() {
            override fun run(): Boolean {
                SessionManager.getLocalSession()?.let { session ->

                    uav.localEndpoint?.let { endpoint ->
                        if (enabled) {
                            val controlData = SpreadMode1ControlData().also {
                                it.MotorRate = motorSpeed
                                it.FanSpeed = fanSpeed
                            }


                            session.call(CommandManager.SPREAD_COMMAND_V_1.setControlData(
                                SetSpreadControlData(1, controlData)
                            )).setTo(endpoint).execute()

                            session.call(CommandManager.SPREAD_COMMAND_V_2.setControl(1))
                                .setTo(endpoint).execute()
                        } else {
                            session.call(CommandManager.SPREAD_COMMAND_V_2.setControl(0))
                                .setTo(endpoint).execute()
                        }
                        return true
                    }
                    // A missing endpoint or session throws here and is routed to onError.
                    throw NullPointerException()
                }

                throw NullPointerException()
            }

            override fun onError(error: Throwable) {
                error.printStackTrace()
                // Only a RuntimeException whose message equals "running", ignoring case, shows the
                // in-flight toast. Every other error is just printed.
                if (error is RuntimeException) {
                    if (error.message?.equals("running", true) == true) {
                        KitUtil.showToast(R.string.message_can_not_operate_in_fly)
                    }
                }
            }
        }.start()
    }

    fun getMotorFlowRange(granule: SpreadCalibrationV2.GranuleConfig): IntArray {
        // The range comes from the first actual value: integer division by 50, then times 20 and
        // times 80. For example, 260 gives a section of 5 and a range of [100, 400], and any value
        // under 50 gives [0, 0].
        return if (granule.isCalibrated()) {
            val section = granule.actual.get(0) / 50
            intArrayOf(section * 20, section * 80)
        } else {
            intArrayOf(0, 0)
        }

    }

    /**
     * Runs asynchronously. session!! throws on the caller's thread when there is no local session.
     */
    fun updateMotorFlow() {
        val session = SessionManager.getLocalSession();
        val endpoint = uav.localEndpoint;
        val command: FCCommand<SpreadScope.Result> = CommandManager.SPREAD_COMMAND_V_2.getScope();
        session!!.call(command).setTo(endpoint).retry(5).timeout(500).enqueue(object : SessionCallback<SpreadScope.Result> {

            override fun onSuccess(call: ISessionCall<SpreadScope.Result>, data: IResp<SpreadScope.Result>) {
                Log.d("TAG","updateMotorFlow-----")
                uav.spreadData.apply {
                    motorFlowMax =  data.result!!.scopeMax;
                    motorFlowMin = data.result!!.scopeMin;
                }
            }

            override fun onFailure(call: ISessionCall<SpreadScope.Result>, e: Throwable) {
                // A failure is only printed, and spreadData keeps its previous limits.
                e.printStackTrace();
            }
        })
    }

    /**
     * 校准滚筒
     */
    fun startCalibrateRoller(listener: OnCalibrationListener?) {
        // Uses the same polling scheme as startCalibration, but with control 3, the roller status
        // field and no version branch.
        val task = object : AbstractProgressTask<CalibrationProgress, Int>() {
            override fun run(): Int {
                val session =
                    SessionManager.getLocalSession() ?: throw NullPointerException("通信异常")
                val localEndpoint = uav.localEndpoint
                val progress = CalibrationProgress()
                session.call(CommandManager.SPREAD_COMMAND_V_2.setControl(3))
                    .setTo(localEndpoint).retry(5).timeout(300).execute()

                val t = System.currentTimeMillis()
                do {
                    Thread.sleep(500)
                    try {
                        val result =
                            session.call(CommandManager.SPREAD_COMMAND_V_2.getRollerCalibrationStatus())
                                .setTo(localEndpoint).retry(1).timeout(300).execute()
                                .result!!
                        progress.status = result.rollerInitStatus
                        progress.time = System.currentTimeMillis() - t
                        Log.d("TAG","status ->"+result.rollerInitStatus)
                        publishProgress(progress)
                    } catch (e:Exception) {
                        Log.d("TAG","e ->"+e.toString())
                    }
                } while (isRunning && progress.status < 2 && progress.status >= 0)
                // After the loop, a single status read with no retry refreshes spreadData through
                // updateV2. If it fails, the error is printed and the returned status is
                // unchanged.
                try {
                    //刷新播撒状态
                    val result = session.call(CommandManager.SPREAD_COMMAND_V_2.getStatus())
                        .setTo(uav.localEndpoint).timeout(300).retry(0).execute()
                        .result ?: throw NullPointerException()
                    uav.spreadData.updateV2(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return progress.status
            }
        }.onProgress { progress ->
            listener?.onProgress(progress.time / 1000)
        }.onSuccess { status ->
            when (status) {
                // Unlike startCalibration, status 1 (left after a cancel) and the remaining
                // values, including 0, each get their own message.
                2 -> listener?.onSuccess()
                -1 -> listener?.onError("滚筒失败，磁铁异常")
                -2 -> listener?.onError("滚筒失败，霍尔异常")
                -3 -> listener?.onError("滚筒失败，系统异常")
                1 ->  listener?.onError("正在初始化")
                else -> {
                    listener?.onError("未初始化")
                }
            }
        }.onError { e ->
            KitUtil.showErrorToast("校准发生错误，${e.message}")
            listener?.onError(e.message)
        }
        // Replaces the previous task reference, so stopCalibration cancels only this roller task.
        calibrationTask = task
        calibrationTask?.start()
    }

    /**
     * One mutable instance is reused and republished on every poll. time is milliseconds since
     * polling began, and status is the last value read.
     */
    inner class CalibrationProgress {
        var time: Long = 0
        var status = 0
    }
}
