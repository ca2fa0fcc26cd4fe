/*
 * Uploads a prepared route to a drone's flight controller and, unless held in standby, counts down
 * and starts the flight, running as a progress task. run first reads the controller's route
 * record, then saves the route locally and creates an app-side record. It then sends hover,
 * terrain, height-protection, go-home and route-config commands, followed by waypoints, spray or
 * spread settings, the controller route record and DSM data. Deployers share the
 * RouteUploadContext, and their progress is forwarded to this task's publishProgress. Failures
 * surface as thrown exceptions carrying error codes, while cancellation makes run return false.
 */
package com.ralranix.agri.operation.component.route.upload

import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.db.ProfileUtil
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
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.upload.deploy.CollisionProtectionUploadPart
import com.ralranix.agri.operation.component.route.upload.deploy.DSMFileUploadDeployer
import com.ralranix.agri.operation.component.route.upload.deploy.DisableSprayUploadPart
import com.ralranix.agri.operation.component.route.upload.deploy.GoHomeDeployer
import com.ralranix.agri.operation.component.route.upload.deploy.HeightProtectionUploadPart
import com.ralranix.agri.operation.component.route.upload.deploy.PrescriptionSprayDeployer
import com.ralranix.agri.operation.component.route.upload.deploy.RadarTerrainDeployer
import com.ralranix.agri.operation.component.route.upload.deploy.SprayV5Deployer
import com.ralranix.agri.operation.component.route.upload.deploy.SpreadDeployer
import com.ralranix.agri.operation.component.route.upload.deploy.SpreadDeployerV2
import com.ralranix.agri.operation.component.route.upload.deploy.WayPointUploadPart
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.CreateRouteRecord
import com.ralranix.agri.operation.session.protocol.fc.model.FCRouteRecordV1
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteConfigData
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.prescription.PrescriptionEasyStoreHelper
import com.ralranix.agri.prescription.model.PrescriptionBean

import java.util.concurrent.TimeoutException

/**
 * The Boolean result is true when every step completes and false when the task stops running at
 * one of the isRunning checks; all other failures are thrown, not returned.
 */
class SuperUploadRouteTask(val uc: RouteUploadContext) : AbstractProgressTask<Any, Boolean>() {
    /**
     * When true, run stops after the uploads without counting down or starting flight;
     * startFlightTransaction can perform that tail later.
     */
    var isStandby: Boolean = false
    /**
     * Set from outside; run uploads a prescription map only when this is non-null and the
     * prescription switch is on.
     */
    private var bean: PrescriptionBean? = null
    fun getBean(): PrescriptionBean? {
        return bean
    }
    fun setBean(bean: PrescriptionBean?) {
        this.bean = bean
    }
    private val session: ISession
    private val endpoint: IEndPoint
    private val uav: Uav
    private val route: Route<*>
    private val db: PrivateDB
    private val user: IUser
    private val wayPoints: List<WayPoint>
    private val size: Int
    private val taskId: Long
    private val landId: Long
    /**
     * Becomes true at the start of run and false only after the start-flight command succeeds, so
     * canDeleteRecord reports true for any upload that failed or has not started flying.
     */
    private var mCanDeleteRecord = false

    /**
     * Throws RuntimeException at construction if the project has no route. wayPoints and size are
     * captured here once, while setRouteConfig re-reads route.wayPoints when it sends.
     */
    init {
        this.session = uc.session
        this.endpoint = uc.endpoint
        this.uav = uc.project.uav
        this.route = uc.project.route ?: throw RuntimeException("No Route")
        this.db = PrivateDB.getDatabase()
        this.user = OperationGlobal.user
        this.wayPoints = route.wayPoints
        this.size = wayPoints.size
        this.taskId = route.taskId
        this.landId = route.landId
    }

    /**
     * Also flags the shared context, so code holding the same RouteUploadContext sees the
     * cancellation, not only this task's running state.
     */
    override fun cancel() {
        super.cancel()
        uc.isCancelled = true
    }

    override fun run(): Boolean? {
        // The flight-controller emulator takes precedence: with both flags on, emulator_type
        // becomes 2.
        route.emulator = AppConfig.FUNCTION.APP_EMULATOR || AppConfig.FUNCTION.FC_EMULATOR
        if (AppConfig.FUNCTION.FC_EMULATOR) {
            route.emulator_type = 2
        } else if (AppConfig.FUNCTION.APP_EMULATOR) {
            route.emulator_type = 1
        }

        // Must be registered before any deployer runs so progress they publish through the context
        // reaches this task's observers.
        uc.setOnPublishProgressListener(object : RouteUploadContext.OnPublishProgressListener {
            override fun onPublishProgress(obj: Any) {
                publishProgress(obj)
            }
        })

        this.mCanDeleteRecord = true

        publishProgress(SpeakEvent(Res.getString(R.string.main_upload_route_text_1)))

        publishProgress(0)


        // Runs before anything is written locally, so a controller that does not answer aborts the
        // upload with error 0x4001 and leaves no database row.
        getFcRouteRecord(session, endpoint)

        // The timestamp is set before RouteEntity.create so the inserted row carries it.
        route.createAt = UnixTime.utcNow()


        // A negative insert result is treated as failure; the later update must then touch at
        // least one row after the state has become UPLOADING.
        if (db.routeDao().insert(RouteEntity.create(route)) < 0) {
            throw RuntimeException(Res.getString(R.string.route_upload_error_fail_db_create_route))
        }

        route.state = RouteState.UPLOADING
        if (db.routeDao().updateProgress(RouteEntity.create(route)) <= 0) {
            throw FailureException(Res.getString(R.string.route_upload_error_save_route))
        }
        if (!RouteRecordHelper.createRecordV2(user, uav, route)) {
            throw ErrorException(ERR_CREATE_APP_RECORD_FAILED, Res.getString(R.string.operation_route_upload_routelog_fail))
        }

        //发送悬停指令
        publishProgress(LogMessageEvent("发一个悬停"))
        // doHover swallows its own errors, so a failed hover does not stop the upload.
        doHover(session, endpoint)

        publishProgress(LogMessageEvent("上传仿地参数"))
        // The controller parameters are sent in this fixed order, with the route config, which
        // carries the waypoint count, sent before the waypoints themselves.
        RadarTerrainDeployer().deploy(uc)

        publishProgress(LogMessageEvent("上传触地保护参数"))
        HeightProtectionUploadPart().deploy(uc)

        publishProgress(LogMessageEvent("上传返航参数"))
        GoHomeDeployer().deploy(uc)

        publishProgress(LogMessageEvent("上传航线参数"))
        setRouteConfig(session, endpoint, route, taskId, landId)

        // The UAV's task data points at this route with progress reset to 0 before the waypoints
        // are sent.
        uav.taskData.route = route
        uav.taskData.routeProgress = 0L


        CollisionProtectionUploadPart(123).upload(uc)
        WayPointUploadPart().deploy(uc)

        if (!isRunning()) {
            return false
        }

        // The route's option must be a RouteOption, or this throws.
        if (route.option.sprayEnabled && !AppConfig.DEBUG.NO_SPRAY) {
            // The empty-action flag and its counter are reset before a new spray configuration is
            // deployed.
            uav.sprayData.sprayEmptyAction = false
            uav.sprayData.sprayEmptyActionCount = 0
            if (uav.moduleManager.isOnline(25)) {
                val info = uav.moduleManager.find(25)
                // Only hardware version exactly 1.8.0 gets the first spread deployer; any other
                // version, or a missing info record, gets SpreadDeployerV2.
                if (info != null && info.hardwareVersion == Version.toLong("1.8.0")) {
                    SpreadDeployer().deploy(uc)
                } else {
                    SpreadDeployerV2().deploy(uc)
                }
            } else if (uav.moduleManager.isOnline(10)) {
                //V5喷洒流量模块
                SprayV5Deployer().deploy(uc)

                if (PrescriptionEasyStoreHelper.getPrescriptionOpenStatus() && bean != null) {
                    //如果有处方图，上传处方图文件
                    bean?.let {
                        val file = uc.project.sprayPrescriptionWeightsData
                        // A missing weights array counts as 4980 and is skipped; for example, size
                        // 4000 uploads, while 4980 or more does not.
                        if ((file?.size ?: 4980) < 4980) {
                            PrescriptionSprayDeployer().deploy(uc)
                        }
                    }
                }
            }
        }

        // Sent after all spray settings, so a failure here leaves the spray configuration already
        // on the controller.
        createFcRouteRecord(route, session, endpoint)

        // Runs whether or not spraying is enabled.
        DisableSprayUploadPart().deploy(uc)

        // Pairs with setRouteConfig, which marks DSM routes with routeMode 128 and the DSM CRC as
        // id.
        if (route.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
            publishProgress(SpeakEvent(Res.getString(R.string.operation_route_upload_dsm)))
            DSMFileUploadDeployer().deploy(uc)
        }

        if (!this.isStandby) {
            //倒计时后开始起飞
            val countDown = if (AppConfig.FUNCTION.APP_EMULATOR) 2 else COUNT_DOWN
            publishProgress(SpeakEvent(Res.getString(R.string.main_route_upload_start_warning, countDown)))

            if (!isRunning()) {
                return false
            }
            // For 5 seconds, colddown starts at 5000 and drops by 100 each pass, publishing at
            // 5000, 4900, … 0, which gives 51 events over about 5.1 s, with cancellation checked
            // after every sleep.
            var colddown = countDown * 1000
            val timeout = colddown
            var step = 100
            while (colddown >= 0) {
                publishProgress(CountDownEvent(colddown, timeout, step))
                Thread.sleep(step.toLong())
                colddown -= step

                if (!isRunning()) {
                    return false
                }
            }
            // startFlight throws on failure, so mCanDeleteRecord stays true in that case.
            startFlight(session, endpoint)
            this.mCanDeleteRecord = false

            // The flight has already started here, so bookkeeping errors are only printed, and the
            // upload still counts as successful.
            try {
                uav.taskData.routeCompletedRequired = RouteUtil.computeRouteLength(route).toLong()
                route.state = RouteState.STARTED
                RouteRecordHelper.updateRecordRouteState(route.guid, RouteState.STARTED)
                RouteRecordHelper.appendLog(user, uav, route, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (route is StandardRoute) {
                if (route.type == Route.TYPE_STANDARD) {
                    try {
                        // A null landUid throws inside the try and is only printed, so no range is
                        // stored.
                        ProfileUtil.putLong("Land", route.landUid!!, "lastRangeStart", route.option.startIndex.toLong())
                        ProfileUtil.putLong("Land", route.landUid!!, "lastRangeEnd", route.option.endIndex.toLong())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Posted even if the bookkeeping above failed.
            Bus.post(FlightEvent(12, uav, route))
        }


        if (AppConfig.USER.CONTINUED_MISSION) {

            var refIndex = -1
            var refPointIndex = -1

            val landUid = route.landUid
            if (route is VectorRoute && landUid != null) {
                val routeWayPoints = route.wayPoints
                // When several waypoints carry the work flag, the indices of the last one are
                // kept.
                for (wayPoint in routeWayPoints) {
                    if (wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_WORK)) {
                        refIndex = wayPoint.ref_index
                        refPointIndex = wayPoint.ref_point_index
                    }
                }
            }
        }
        return true
    }

    /**
     * Repeats run's countdown, start and bookkeeping for a task that was uploaded in standby. It
     * relies on the fields set by run and throws UploadException if the start command fails.
     */
    fun startFlightTransaction() {
        //倒计时后开始起飞
        val countDown = if (AppConfig.FUNCTION.APP_EMULATOR) 2 else COUNT_DOWN
        publishProgress(SpeakEvent(Res.getString(R.string.main_route_upload_start_warning, countDown)))
        var colddown = countDown * 1000
        val timeout = colddown
        val step = 100
        while (colddown >= 0) {
            publishProgress(CountDownEvent(colddown, timeout, step))
            Thread.sleep(step.toLong())
            colddown -= step

        }
        startFlight(session, endpoint)
        this.mCanDeleteRecord = false

        try {
            uav.taskData.routeCompletedRequired = RouteUtil.computeRouteLength(route).toLong()
            route.state = RouteState.STARTED
            RouteRecordHelper.updateRecordRouteState(route.guid, RouteState.STARTED)
            RouteRecordHelper.appendLog(user, uav, route, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (route is StandardRoute) {
            if (route.type == Route.TYPE_STANDARD) {
                try {
                    ProfileUtil.putLong("Land", route.landUid!!, "lastRangeStart", route.option.startIndex.toLong())
                    ProfileUtil.putLong("Land", route.landUid!!, "lastRangeEnd", route.option.endIndex.toLong())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        Bus.post(FlightEvent(12, uav, route))
    }

    /**
     * The command is sent with 5 retries and a 500 timeout, and a null or false result counts as
     * failure. The three failure kinds map to codes 400001, 400002 and 400003, and other
     * exceptions propagate unchanged.
     */
    @Throws(UploadException::class)
    private fun startFlight(session: ISession, endpoint: IEndPoint): Boolean {
        try {
            val cmd = CommandManager.getFcCommand().setFlight(7, 0)
            val r = session.call(cmd).retry(5).timeout(500).setTo(endpoint).execute()
            val b = r.result
            if (b == null || !b) {
                throw FailureException()
            }
            return b
        } catch (ce: CommandException) {
            ce.printStackTrace()
            throw UploadException(Res.getString(R.string.route_upload_start_fail), ce).code(400001)
        } catch (cte: CommandTimeoutException) {
            cte.printStackTrace()
            throw UploadException(Res.getString(R.string.route_upload_start_fail), cte).code(400002)
        } catch (e: FailureException) {
            e.printStackTrace()
            throw UploadException(Res.getString(R.string.route_upload_start_fail), e).code(400003)
        }
    }

    /**
     * This does nothing unless checkFirmware for module 1 against version 1.74.0 returns true. The
     * land and task ids are packed into FCRouteRecordV1 bytes, and the route id is narrowed to
     * Int.
     */
    @Throws(Exception::class)
    private fun createFcRouteRecord(route: Route<*>, session: ISession, endpoint: IEndPoint) {
        // 执行createRecord
        val uavFCModuleVersion = uc.project.uav.moduleManager
                .checkFirmware(1, ModuleVersion.toLong(1, 74, 0))

        if (uavFCModuleVersion) {
            try {

                val record = FCRouteRecordV1()
                record.setLandId(route.landId)
                record.setTaskId(route.taskId)

                val cmd = CommandManager.getFcCommand().createRouteRecord(CreateRouteRecord(route.id.toInt(), record.getBytes()))
                if (session.call(cmd).setTo(endpoint).execute().getResult() != true) {
                    throw FailureException(Res.getString(R.string.operation_route_upload_flightlog_fail))
                }
            } catch (e: Exception) {
                // Every exception is rethrown here, including the FailureException raised just
                // above, so a rejected record surfaces with the generic error message rather than
                // the rejection message. Only a cause of TimeoutException keeps the timeout
                // message.
                if (e.cause != null && (e.cause is TimeoutException)) {
                    throw TimeoutException(Res.getString(R.string.operation_route_upload_flightlog_timeout))
                } else {
                    throw FailureException(Res.getString(R.string.operation_route_upload_flightlog_error))
                }
            }
        }
    }

    /**
     * The command is sent once with no retry or timeout set, and any exception is discarded.
     */
    private fun doHover(session: ISession, endpoint: IEndPoint) {
        try {
            val cmd = CommandManager.getFcCommand().setFlight(6, 0)
            session.call(cmd).setTo(endpoint).execute()
        } catch (ignored: Exception) {
        }

    }

    /**
     * The request uses an 800 timeout and 1 retry. A null result raises NullPointerException,
     * which, like every other exception, is wrapped as ErrorException 0x4001.
     */
    @Throws(ErrorException::class)
    private fun getFcRouteRecord(session: ISession, endpoint: IEndPoint) {
        try {
            val cmd: ICommand<RouteRecord> = CommandManager.getFcCommand().getRouteRecord(RouteRecord())
            val result = session.call(cmd).setTo(endpoint).timeout(800).retry(1).execute().result
                    ?: throw NullPointerException("getRouteRecord result == null")
            if (result.Version == 1) {
                if (result.State == 3) {
                    if (result.RouteID > 0) {

                    }
                }
            }
        } catch (e: CommandTimeoutException) {

            throw ErrorException(ERR_GET_FC_ROUTE_RECORD_FAILED, e)
        } catch (e: CommandException) {
            throw ErrorException(ERR_GET_FC_ROUTE_RECORD_FAILED, e)
        } catch (e: Exception) {
            throw ErrorException(ERR_GET_FC_ROUTE_RECORD_FAILED, e)
        }

    }

    /**
     * Read by callers deciding whether records created during upload may be removed.
     */
    fun canDeleteRecord(): Boolean {
        return this.mCanDeleteRecord
    }

    /**
     * A non-empty guid is stripped of dashes and hex-decoded; a standard 36-character UUID yields
     * 32 hex digits and so 16 bytes. A guid that is empty, does not decode, or decodes to any
     * other length leaves custom as 16 zero bytes. For non-DSM routes, routeMode and id keep their
     * SetRouteConfigData defaults.
     */
    @Throws(UploadException::class)
    private fun setRouteConfig(
            session: ISession, endpoint: IEndPoint,
            route: Route<*>, taskId: Long, landId: Long
    ): Boolean {
        try {
            var custom_ByteArray = ByteArray(16)

            if (route.guid.isNotEmpty()) {
                try {
                    val bytes = HexString.toBytes(route.guid.replace("-", ""))
                    if (bytes.size == 16) {
                        custom_ByteArray = bytes
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            Log.d("XYQ", "route guid:" + HexString.valueOf(custom_ByteArray))

            val data = SetRouteConfigData()
            data.custom = custom_ByteArray
            data.waypointNumber = route.wayPoints.size
            if (route.option.terrain.mode == RouteOption.TERRAIN_MODE_DSM) {
                data.routeMode = 128
                data.id = DSMUtil.hCRC.toLong()
            }
            Log.d("DEBUG", "custom=" + HexString.valueOf(data.custom) + ", waypoint_size=" + data.waypointNumber + ", routeMode=" + data.routeMode + ", id=" + data.id)
            val cmd = CommandManager.getFcCommand().setRouteConfig(data)
            val r = session.call(cmd).setTo(endpoint).execute()
            // A null result counts as false, which leads to code 0x5002; command errors map to
            // 0x5003 and timeouts to 0x5001.
            val b = r.result ?: false
            if (!b) {
                throw FailureException()
            }
            return b
        } catch (ce: CommandException) {
            throw UploadException(Res.getString(R.string.route_upload_route_fail), ce).code(ERR_SET_ROUTE_CONFIG_ERROR)
        } catch (cte: CommandTimeoutException) {
            throw UploadException(Res.getString(R.string.route_upload_route_fail), cte).code(ERR_SET_ROUTE_CONFIG_TIMEOUT)
        } catch (e: FailureException) {
            throw UploadException(Res.getString(R.string.route_upload_route_fail), e).code(ERR_SET_ROUTE_CONFIG_FAILED)
        } catch (e: Exception) {
            throw e
        }

    }


    /**
     * The error codes are grouped by step: 0x4xxx for reading the controller record, 0x5xxx for
     * the route config, and 0x6xxx for the app record.
     */
    companion object {
        const val COUNT_DOWN = 5
        private val ERR_CHECK_DEVICE = 0x3001
        private val ERR_GET_FC_ROUTE_RECORD_FAILED = 0x4001
        private val ERR_CREATE_APP_RECORD_FAILED = 0x6001
        private val ERR_SET_ROUTE_CONFIG_TIMEOUT = 0x5001
        private val ERR_SET_ROUTE_CONFIG_FAILED = 0x5002
        private val ERR_SET_ROUTE_CONFIG_ERROR = 0x5003
    }
}
