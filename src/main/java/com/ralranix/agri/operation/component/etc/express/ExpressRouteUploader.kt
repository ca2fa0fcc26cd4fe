/*
 * Uploads a route to the aircraft and then starts it flying, as a progress task that returns true
 * once the flight command succeeds and false when cancelled. `onTaskRun` saves the route to the
 * local database and sets obstacle avoidance. It then hovers the aircraft and runs the terrain,
 * touchdown-protection and go-home deployers in that order. After those it sends the route config
 * and the waypoints, speaks a warning and counts down before `startFlight`. Progress goes out
 * through `publishProgress` as speech, log, percentage and countdown events. Every command goes
 * through the same session, endpoint and `DEFAULT_TIMEOUT`.
 */
package com.ralranix.agri.operation.component.etc.express

import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.event.route.FlightEvent
import com.ralranix.agri.operation.base.exception.ErrorException
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.IUser
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.upload.CountDownEvent
import com.ralranix.agri.operation.component.route.upload.LogMessageEvent
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.component.route.upload.SpeakEvent
import com.ralranix.agri.operation.component.route.upload.deploy.GoHomeDeployer
import com.ralranix.agri.operation.component.route.upload.deploy.HeightProtectionUploadPart
import com.ralranix.agri.operation.component.route.upload.deploy.RadarTerrainDeployer
import com.ralranix.agri.operation.component.route.upload.deploy.WayPointUploadPart
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.SetXSenseObstacleAvoidData
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

/**
 * `uc` supplies the session, endpoint and project that every field below is taken from, so the
 * context must already hold a connected session and a project with a route.
 */
class ExpressRouteUploader(val uc: RouteUploadContext) : ProgressTask<Any, Boolean>() {
    companion object {
        private const val ERR_SET_ROUTE_CONFIG_FAILED = 0x4001
        private const val ERR_SET_ROUTE_CONFIG_TIMEOUT = 0x4001
        private const val ERR_GET_FC_ROUTE_RECORD_FAILED = 0x4001
        private const val ERR_SET_ROUTE_CONFIG_ERROR = 0x4001
        private const val ERR_CREATE_APP_RECORD_FAILED = 0x4001
        private const val ERR_CREATE_FC_RECORD_FAILED = 0x4001
        private const val ERR_SONAR_FAILED = 0x4001
        private const val ERR_XSENSE_FAILED = 0x4001
        private const val ERR_SAFETY_FAILED = 0x4002
        private const val ERR_SPRAY_FAILED = 0x4001
        const val COUNT_DOWN = 5
    }

    private val session: ISession = uc.session
    private val endpoint: IEndPoint = uc.endpoint
    private val uav: Uav = uc.project.uav
    /**
     * Building the uploader fails at once with a RuntimeException when the project has no route.
     */
    private val route: Route<*> = uc.project.route ?: throw RuntimeException("No Route")
    private val user: IUser = OperationGlobal.user
    /**
     * These values are read once at construction; `taskId` and `landId` are passed on to
     * `setRouteConfig` as they were at that moment.
     */
    private val wayPoints = route.wayPoints
    private val size = wayPoints.size
    private val taskId = route.taskId
    private val landId = route.landId
    /**
     * Starts at 500 ms and is raised to 2000 ms in `onTaskRun` for a remote endpoint, before any
     * command is sent.
     */
    private var DEFAULT_TIMEOUT: Long = 500

    @Throws(Exception::class)
    override fun onTaskRun(): Boolean {
        if (endpoint is RemoteEndPoint) {
            DEFAULT_TIMEOUT = 2000
        }
        // 任务准备
        route.emulator = AppConfig.FUNCTION.APP_EMULATOR || AppConfig.FUNCTION.FC_EMULATOR
        // The FC flag is checked first, so with both emulator flags on `emulator_type` becomes 2;
        // with neither on it is left unchanged.
        when {
            AppConfig.FUNCTION.FC_EMULATOR -> {
                route.emulator_type = 2
            }

            AppConfig.FUNCTION.APP_EMULATOR -> {
                route.emulator_type = 1
            }
        }
        publishProgress(SpeakEvent(Res.getString(R.string.main_upload_route_text_1)))
        publishProgress(0)
        // `createAt` is set before the insert so the entity built for the database carries it; a
        // negative row id aborts the upload before any command reaches the aircraft.
        route.createAt = UnixTime.utcNow()
        val rowID = PrivateDB.getDatabase().routeDao().insert(RouteEntity.create(route))
        if (rowID < 0) {
            throw RuntimeException(
                Res.getString(R.string.route_upload_error_fail_db_create_route)
            )
        }
        route.state = RouteState.UPLOADING
        val option = route.option
        // Retried up to five times. A null or false result becomes an ErrorException with
        // `ERR_SAFETY_FAILED`, while exceptions from the call itself propagate unwrapped.
        val result = session.call(
            CommandManager.getFcCommand().setXSenseObstacleAvoid(
                SetXSenseObstacleAvoidData(option.autoObstacleAvoid)
            )
        ).timeout(DEFAULT_TIMEOUT)
            .setTo(endpoint).retry(5).execute().result
        if (result == null || !result) {
            throw (ErrorException(
                ERR_SAFETY_FAILED, Res.getString(
                    R.string
                        .operation_route_upload_avoid_fail
                )
            ))
        }
        publishProgress(LogMessageEvent("初始化"))
        // `doHover` swallows every error, so the upload carries on even if the hover command
        // fails.
        doHover(session, endpoint)
        publishProgress(LogMessageEvent("上传仿地参数"))
        // The deployers run one after another on the same context, and any exception they throw
        // ends the task before the route config is sent.
        RadarTerrainDeployer().deploy(uc)
        publishProgress(LogMessageEvent("上传触地保护参数"))
        HeightProtectionUploadPart().deploy(uc)
        publishProgress(LogMessageEvent("上传返航参数"))
        GoHomeDeployer().deploy(uc)
        publishProgress(LogMessageEvent("上传航线参数"))
        // The route config, which carries the waypoint count, is sent before the waypoints
        // themselves are deployed.
        setRouteConfig(session, endpoint, route, taskId, landId)
        // The aircraft's task data points at this route with progress reset to 0 before the
        // waypoint upload runs.
        uav.taskData.route = route
        uav.taskData.routeProgress = 0
        WayPointUploadPart().deploy(uc)
        // This is the first cancellation check; cancelling earlier only takes effect here, after
        // all parameters and waypoints are on the aircraft.
        if (!isRunning()) {
            return false
        }
        // 倒计时提示
        val waitTime = if (AppConfig.FUNCTION.APP_EMULATOR) {
            2
        } else {
            COUNT_DOWN
        }
        publishProgress(
            SpeakEvent(
                Res.getString(
                    R.string.main_route_upload_start_warning,
                    waitTime
                )
            )
        )
        // A fixed 4 s pause gives the spoken warning time to play before the countdown events
        // start.
        Thread.sleep(4 * 1000)
        if (!isRunning()) {
            return false // 取消航线上传
        }
        val delta = 100
        // The countdown works in milliseconds, stepping by `delta`. With waitTime 5 it publishes
        // 5000, 4900 … 0, which is 51 events over about 5.1 s because 0 is included. Cancellation
        // is checked after each sleep.
        waitTime.let { unit ->
            var delay: Int = unit * 1000
            val count = delay
            while (delay >= 0) {
                publishProgress(
                    CountDownEvent(
                        countdown = delay,
                        count = count,
                        delta = delta
                    )
                )
                Thread.sleep(delta.toLong())
                delay -= delta
                if (!isRunning()) {
                    return false // 取消航线上传
                }
            }
        }
        // The flight is started only after a full, uncancelled countdown. `FlightEvent` is posted
        // only if `startFlight` returns without throwing.
        startFlight(session, endpoint)
        Bus.post(FlightEvent(12, uav, route))
        return true
    }

    /**
     * Sends the start command once, with no retry. Command errors, timeouts and a false or null
     * result are each rethrown as an UploadException with codes 400001, 400002 and 400003.
     */
    private fun startFlight(session: ISession, endpoint: IEndPoint) {
        try {
            // 7: 开始执行航线任务
            val result = session.call(
                CommandManager.getFcCommand().setFlight(
                    7,
                    0
                )
            ).timeout(DEFAULT_TIMEOUT).setTo(endpoint).execute().result
            // This FailureException is caught by the handler below and turned into code 400003.
            if (result == null || !result) {
                throw FailureException()
            }
        } catch (e: CommandException) {
            e.printStackTrace()
            throw UploadException(
                message = Res.getString(R.string.route_upload_start_fail),
                cause = e
            ).code(400001)
        } catch (e: CommandTimeoutException) {
            e.printStackTrace()
            throw UploadException(
                message = Res.getString(R.string.route_upload_start_fail),
                cause = e
            ).code(400002)
        } catch (e: FailureException) {
            e.printStackTrace()
            throw UploadException(
                message = Res.getString(R.string.route_upload_start_fail),
                cause = e
            ).code(400003)
        }
    }

    /**
     * The result is never checked, so a refused hover goes unnoticed just like an exception.
     */
    private fun doHover(session: ISession, endpoint: IEndPoint) {
        try {
            // 6: 悬停
            session.call(
                CommandManager.getFcCommand().setFlight(
                    6,
                    0
                )
            ).timeout(DEFAULT_TIMEOUT).setTo(endpoint).execute()
        } catch (e: Exception) {
            // 忽略错误
        }
    }

    /**
     * Wraps command errors, timeouts and a refused result in an UploadException. It only ever
     * returns true.
     */
    @Throws(CommandException::class, CommandTimeoutException::class, FailureException::class)
    private fun setRouteConfig(
        session: ISession,
        endpoint: IEndPoint,
        route: Route<*>,
        taskId: Long,
        landId: Long
    ): Boolean {
        try {
            // The custom block fills all 16 bytes: three U32 values (taskId, landId, route id)
            // take 12 bytes and two S16 zeros take the last 4.
            val converter = BufferConverter(16)
            converter.putU32(taskId)
            converter.putU32(landId)
            converter.putU32(route.id)
            converter.putS16(0)
            converter.putS16(0)
            val custom = converter.buffer()
            val data = SetRouteConfigData().also {
                it.custom = custom
                it.waypointNumber = route.wayPoints.size
                // Only terrain mode 2 sets routeMode and the DSM CRC id. Otherwise both keep their
                // defaults.
                if (route.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                    it.routeMode = 0x80
                    it.id = DSMUtil.hCRC.toLong()
                }
            }
            Log.d(
                "DEBUG",
                "custom=${HexString.valueOf(custom)}, waypoint_size=${data.waypointNumber}, routeMode=${data.routeMode}, id=${data.id}"
            )
            // A null result is treated as false.
            val result = session.call(
                CommandManager.getFcCommand().setRouteConfig(
                    data
                )
            ).timeout(DEFAULT_TIMEOUT).setTo(endpoint).execute().result ?: false
            // The FailureException thrown here is caught by the matching handler of this same try
            // and becomes `ERR_SET_ROUTE_CONFIG_FAILED`.
            if (!result)
                throw FailureException()
            return true
        } catch (e: CommandException) {
            throw UploadException(
                message = Res.getString(R.string.route_upload_route_fail),
                cause = e
            ).code(ERR_SET_ROUTE_CONFIG_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(
                message = Res.getString(R.string.route_upload_route_fail),
                cause = e
            ).code(ERR_SET_ROUTE_CONFIG_TIMEOUT)
        } catch (e: FailureException) {
            throw UploadException(
                message = Res.getString(R.string.route_upload_route_fail),
                cause = e
            ).code(ERR_SET_ROUTE_CONFIG_FAILED)
        } catch (e: Exception) {
            // Any other exception, such as one from building the buffer, leaves unchanged.
            throw e
        }
    }
}
