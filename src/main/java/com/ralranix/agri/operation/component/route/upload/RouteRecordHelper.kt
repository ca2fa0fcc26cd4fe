/*
 * Stores flight route records and their telemetry logs in a local database, and later uploads both
 * to the cloud. createRecordV2 writes one RouteRecord row per route, holding a JSON worksheet of
 * the route, waypoints, aircraft, ground station, RTK station and remote controller. appendLog
 * adds JSON telemetry snapshots keyed by route guid, or by section guid for multi-land standard
 * routes. updateRecordRouteState and delete act on rows found by route guid. submit uploads each
 * record's worksheet first, then uploads all of its logs as one pack once the route is finished,
 * timed out or no longer flying on its aircraft.
 */
package com.ralranix.agri.operation.component.route.upload

import android.os.Build
import android.util.Log
import com.xa.kit.widget.rc.RCManager
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.base.constant.UserOperation
import com.ralranix.agri.operation.base.db.db.record.RouteRecordDatabase
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.IUser
import com.ralranix.agri.operation.base.model.record.BatteryBean
import com.ralranix.agri.operation.base.model.record.GroundStationBean
import com.ralranix.agri.operation.base.model.record.RTKStationBean
import com.ralranix.agri.operation.base.model.record.RemoteController
import com.ralranix.agri.operation.base.model.record.RouteRecordBean
import com.ralranix.agri.operation.base.model.record.RouteRecordLogBean
import com.ralranix.agri.operation.base.model.record.RouteRecordLogPackBean
import com.ralranix.agri.operation.base.model.record.UavBean
import com.ralranix.agri.operation.base.model.record.WayPointBean
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.AppUtil
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.helper.LocationService
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.Cloud
import com.dorravia.support.geo.LatLngAlt
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Holds no state of its own; each method fetches RouteRecordDatabase.getInstance() itself.
 */
object RouteRecordHelper {

    /**
     * Returns without writing anything when user, uav or route is null. Otherwise it logs with no
     * user operation, so the stored entry gets type 1.
     */
    fun appendLog(user: IUser?, uav: Uav?, route: Route<*>?, index: Int) {
        if (route == null || uav == null || user == null) return
        appendLog(user, uav, route, null, index)
    }

    /**
     * Takes one snapshot of the aircraft's flight controller, RTK, task, spray, battery and module
     * data into a RouteRecordLogBean and stores it as Gson JSON. currentPoint only chooses the
     * route section; the logged route_index and done area come from the task data. Any exception
     * is printed and the snapshot is dropped.
     */
    fun appendLog(user: IUser, uav: Uav, route: Route<*>, operation: UserOperation?, currentPoint: Int) {
        try {
            val db = RouteRecordDatabase.getInstance()
            val fcData = uav.fcData
            val batteryData = uav.batteryData
            val sprayData = uav.sprayData
            val currentTaskData = uav.taskData
            var routeGuid = route.guid
            var section: Route.RouteSection? = null
            // On multi-land standard routes, logs are filed under the guid of the section that
            // holds currentPoint. If no section matches, or the section has no guid, nothing is
            // logged.
            if (route.type == Route.TYPE_STANDARD && route.multiLand) {
                section = RouteUtil.getRouteSectionByWayPointIndex(route, currentPoint)
                if (section == null) return else routeGuid = section.guid ?: return
            }
            val log = RouteRecordLogBean()
            log.timestamp = UnixTime.utcNow()
            log.lat = fcData.latitude
            log.lng = fcData.longitude
            log.alt = fcData.altitude
            log.heading = fcData.heading
            log.fix_mode = fcData.fixMode
            // The GPS time comes from the RTK data, while every other position field comes from
            // the flight controller.
            log.gps_utc = uav.rtkData.getGpsTimestamp()
            log.rtk_diff = fcData.rtkDiffAge
            log.flight_mode = fcData.flightMode
            log.route_index = currentTaskData.currentPoint
            log.route_status = currentTaskData.status
            log.sonar_enabled = fcData.sonarUsed
            log.fc_status = fcData.flightError
            log.fc_sensor_status = fcData.sensorState.toInt()
            // The done area is measured up to the task's current point, not up to the currentPoint
            // argument.
            log.done_area_size = RouteUtil.computeAreaSize(route, currentTaskData.currentPoint)
            if (operation != null) {
                log.user_operation = RouteRecordLogBean.UserOperation().apply {
                    id = operation.id
                    time = operation.time
                }
            }
            // Progress is optional. When it is present, each missing value falls back to 0, 0.0 or
            // an empty list. When it is absent, the log has no progress block and only a warning
            // is written.
            if(route.progressInfo != null) {
                Log.d("DEBUG", "add routeProgress info")
                log.progress = RouteRecordLogBean.ProgressInfo().also {
                    it.area_size = route.progressInfo?.getProgressAreaSize() ?: 0.0
                    it.total_area_size = route.progressInfo?.getTotalAreaSize() ?: 0.0
                    it.count = route.progressInfo?.count ?: 0
                    it.total_count = route.progressInfo?.totalCount ?: 0
                    it.indexes = route.progressInfo?.getCompletedRefIndexes() ?: emptyList()
                    it.length = route.progressInfo?.getProgressLength() ?: 0.0
                    it.total_length = route.progressInfo?.getTotalLength() ?: 0.0
                }
            } else {
                Log.w("DEBUG", "route routeProgress info is null")
            }
            log.spray = RouteRecordLogBean.SprayInfo().apply {
                residual = sprayData.capacity
                flow = sprayData.pumpFlow
                system_status = sprayData.systemStatus
                recovery_status = sprayData.exceptionStatus
                flowmeter_status = sprayData.flowMeterStatus
                container_status = sprayData.containerStatus
                indicator_status = sprayData.indicatorStatus
                pump_status = sprayData.pumpStatus
                atomizer_status = sprayData.atomizerStatus
            }

            log.battery = RouteRecordLogBean.BatteryInfo().apply {
                type = batteryData.batteryType
                model = batteryData.model
                status = batteryData.status
                soc = batteryData.soc
                // Module 12 is looked up in the aircraft's module manager; mod_state is -1 when
                // that module is absent.
                val module = uav.moduleManager.find(12)
                mod_state = module?.let { it.status } ?: -1
            }

            db.routRecordLogM().add(RouteRecordLog().also {
                // Type 2 marks entries that carry a user operation; plain telemetry entries are
                // type 1.
                it.type = if (operation != null) 2 else 1
                it.routeGuid = routeGuid
                it.userGuid = user.guid
                // The whole snapshot is stored as a JSON string; submit parses it back into a
                // RouteRecordLogBean before packing it.
                it.`object` = JsonUtils.gson.toJson(log)
                it.createAt = UnixTime.utcNow()
            })
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Returns true once the row is inserted and false on any exception. One example: buildGround
     * throws when the phone has no location, so no record is written and the result is false.
     */
    fun createRecordV2(user: IUser, uav: Uav, route: Route<*>): Boolean {
        return try {
            val now = UnixTime.utcNow()
            val worksheet = RouteRecordBean().also {
                it.sequence = route.sequence
                it.emulator = route.emulator
                it.emulator_type = route.emulator_type
                it.guid = route.guid
                it.type = route.type
                it.land_type = route.landType
                it.action = route.action
                it.recovery = route.recovery
                it.land_history_guid = route.landHistoryGuid
                it.user_guid = user.guid
                it.team_guid = user.teamGuid
                it.options = route.option.toHashMap() as HashMap<String, Any>
                // Only the top-level map is copied, so later changes to route.summary entries do
                // not reach the worksheet.
                it.summary = HashMap(route.summary)
                it.waypoints = ArrayList<WayPointBean>().apply {
                    route.wayPoints.forEach { point ->
                        add(WayPointBean().also { bean ->
                            bean.type = point.type
                            bean.lat = point.latitude
                            bean.lng = point.longitude
                            bean.height = point.height
                            bean.speed = point.speed
                            // spiral_guid is filled only for spiral routes; every other waypoint
                            // field is copied for all route types.
                            if (route.type == Route.TYPE_SPIRAL) {
                                bean.spiral_guid = point.ref_guid
                            }
                            bean.ref_type = point.ref_type
                            bean.ref_index = point.ref_index
                            bean.ref_altitude = point.ref_altitude
                            bean.head_type = point.headType
                            bean.heading = point.heading
                            bean.height_type = point.heightType
                            // param0 to param2 are divided by 10, so a param1 of 35 gives a
                            // spiral_radius of 3.5. param3 is taken as a whole count. The raw
                            // params are also kept unchanged.
                            bean.spiral_distance_above_top = point.param0.toDouble() / 10.0
                            bean.spiral_radius = point.param1.toDouble() / 10.0
                            bean.spiral_speed = point.param2.toDouble() / 10.0
                            bean.spiral_round = point.param3.toDouble()
                            bean.spray = point.spray
                            bean.param0 = point.param0
                            bean.param1 = point.param1
                            bean.param2 = point.param2
                            bean.param3 = point.param3
                        })
                    }
                }
                // The container field id and guid repeat the land id and guid.
                it.land_guid = route.landUid
                it.land_id = route.landId
                it.container_field_id = route.landId
                it.container_field_guid = route.landUid
                it.task_guid = route.taskUid
                it.task_id = route.taskId
                it.contract_guid = route.contractUid
                it.contract_id = route.contractId
                it.uav = buildUavBean(uav)
                it.ground_station = buildGround()
                it.rtk_station = buildRtk(uav)
                // The battery bean is created empty and then filled. Its dev_id is set further
                // down, only when module 12 exists.
                it.battery = BatteryBean()
                it.battery?.let { battery ->
                    battery.capacity = uav.batteryData.realCapacity.toInt()
                    battery.cycle = uav.batteryData.cycleTimes
                }
                it.remote_controller = buildRemoteController()
                val module = uav.moduleManager.find(12)
                if (module != null) {
                    it.battery?.let { battery -> battery.dev_id = module.id }
                }
                it.create_at = now
            }
            // The row keeps query columns (route sequence, guid, type, state, aircraft serial,
            // land, user) next to the serialized worksheet in `object`.
            val record = RouteRecord()
            record.routeSeq = route.sequence
            record.routeGuid = route.guid
            record.routeId = route.id
            record.routeType = route.type
            record.routeState = route.state
            record.uavSn = uav.sn
            record.landId = route.landId
            record.landGuid = route.landUid
            record.userGuid = user.guid
            record.createAt = now

            // A new calendar starts at the current local time. Clearing every time-of-day field
            // makes timeInMillis fall at local midnight of that day. For example, a record created
            // at 15:42 gets the 00:00 instant of the same date, in seconds.
            val calendar = GregorianCalendar()
            calendar.clear(Calendar.AM_PM)
            calendar.clear(Calendar.HOUR_OF_DAY)
            calendar.clear(Calendar.HOUR)
            calendar.clear(Calendar.MINUTE)
            calendar.clear(Calendar.SECOND)
            calendar.clear(Calendar.MILLISECOND)

            record.dateAt = calendar.timeInMillis / 1000
            record.`object` = JsonUtils.gson.toJson(worksheet)
            RouteRecordDatabase.getInstance().routRecordM().insert(record)
            true
        } catch (exception: Exception) {
            exception.printStackTrace()
            false
        }
    }

    /**
     * Returns null only for a null aircraft. The home point and land point are both set to the
     * aircraft's current position.
     */
    private fun buildUavBean(uav: Uav?): UavBean? {
        if (uav == null) return null
        return UavBean().apply {
            sn = uav.sn
            home_point = LatLngAlt(uav.fcData.latitude, uav.fcData.longitude, uav.fcData.altitude)
            land_point = LatLngAlt(uav.fcData.latitude, uav.fcData.longitude, uav.fcData.altitude)
            modules = ArrayList<UavBean.ModuleInfo>().also {
                uav.moduleManager.all.forEach { module ->
                    it.add(UavBean.ModuleInfo().apply {
                        id = module.id
                        type = module.type
                        firmware = module.firmwareVersion
                        hardware = module.hardwareVersion
                    })
                }
            }
        }
    }

    /**
     * The ground station is the device running the app: its build display string, its app version
     * and its current location. The `!!` throws when LocationService has no fix, and that makes
     * createRecordV2 return false.
     */
    private fun buildGround(): GroundStationBean {
        return GroundStationBean().also {
            it.os = Build.DISPLAY
            it.version = AppUtil.getAppVersion(KitUtil.app)
            it.lat = LocationService.instance.location!!.latitude
            it.lng = LocationService.instance.location!!.longitude
        }
    }

    /**
     * Reads the current remote controller from RCManager. Each module's firmware field is filled
     * from its softwareVersion.
     */
    private fun buildRemoteController(): RemoteController {
        return RemoteController().also { controller ->
            val rc = RCManager.getCurrent()
            controller.type = rc.deviceType
            controller.modules = mutableListOf<RemoteController.ModuleInfo>().also { list ->
                rc.modules.getAll().forEach {
                    list.add(RemoteController.ModuleInfo().apply {
                        type = it.type
                        firmware = it.softwareVersion
                        hardware = it.hardwareVersion
                    })
                }
            }
        }
    }

    /**
     * Copies the station id and position from the aircraft's RTK data.
     */
    private fun buildRtk(uav: Uav): RTKStationBean {
        return RTKStationBean().also {
            it.id = uav.rtkData.stationId
            it.lat = uav.rtkData.latitude
            it.lng = uav.rtkData.longitude
            it.alt = uav.rtkData.altitude
        }
    }

    /**
     * Despite the parameter name, rows are deleted by route guid. Exceptions are printed, not
     * thrown.
     */
    fun delete(recordId: String) {
        try {
            val db = RouteRecordDatabase.getInstance();
            db.routRecordM().deleteByRouteGuid(recordId);
            Log.d("DEBUG", "delete record ${recordId}");
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Does nothing when no row has this route guid. Otherwise it sets the state and refreshes
     * updateAt, which isNotActiveOnUav uses for its stop check.
     */
    fun updateRecordRouteState(recordId: String, state: Int) {
        try {
            val db = RouteRecordDatabase.getInstance()
            val record = db.routRecordM().findByRouteGuid(recordId)
            if (record != null) {
                record.routeState = state
                record.updateAt = UnixTime.utcNow()
                db.routRecordM().update(record)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Makes blocking network calls with execute(), so it occupies the calling thread until every
     * record is done. Failures in getting the user or creating the API are not caught here and
     * reach the caller.
     */
    fun submit() {
        val gson = JsonUtils.gson
        val db = RouteRecordDatabase.getInstance()
        val user = OperationGlobal.user
        val api = Cloud.createAgriApi(user.workspace, user.teamGuid)
        // Each record has its own try block, so a failed upload skips only that record and leaves
        // its flags false.
        db.routRecordM().getRecords(false, false).forEach { record ->
            try {
                /**
                 * Stage one uploads the stored worksheet JSON unchanged, except for records in the
                 * UPLOADING state.
                 */
                if (!record.submitRecord && record.routeState != RouteState.UPLOADING) {
                    val data = record.`object`
                    val call = api.submitRecord(data)
                    // The response body is not read. An error status or a thrown exception leaves
                    // the record unsubmitted.
                    if (!call.execute().isSuccessful) {
                        throw IllegalStateException("${record.routeGuid} record submit failed")
                    }
                    // The submitted flag and timestamp are saved only after a successful response,
                    // so stage two can run in the same pass.
                    record.submitRecord = true
                    record.submitRecordAt = UnixTime.utcNow()
                    db.routRecordM().update(record)
                }
                /**
                 * Logs go up only after the worksheet is submitted and one of three conditions
                 * holds: the route is completed, the record is old enough, or the route is no
                 * longer active on its aircraft.
                 */
                if (record.submitRecord && (isRouteCompleted(record) || isRecordStateTimeout(record) || isNotActiveOnUav(record))) {
                    // Logs are loaded through the record's relation by route guid. Each stored
                    // JSON string is parsed back into a bean, so the pack serializes them as
                    // objects rather than as nested strings.
                    val entities = db.routRecordM().findWithLogsByRouteGuid(record.routeGuid).logs
                    val pack = RouteRecordLogPackBean().also {
                        it.guid = record.routeGuid
                        it.logs = mutableListOf<RouteRecordLogBean>().apply {
                            // A record with no logs still sends a pack with an empty list, and it
                            // is then marked as having its logs submitted.
                            if (entities.isNotEmpty()) {
                                for (index in entities.indices) {
                                    add(JsonUtils.jsonToBean(entities[index].`object`, RouteRecordLogBean::class.java))
                                }
                            }
                        }
                    }
                    val data = gson.toJson(pack)
                    val call = api.submitLogs(data)
                    if (!call.execute().isSuccessful) {
                        throw IllegalStateException("${record.routeGuid} logs submit failed")
                    }
                    record.submitLogs = true
                    record.submitLogsAt = UnixTime.utcNow()
                    db.routRecordM().update(record)
                    Log.d("DEBUG", "${record.routeGuid} record with ${pack.logs.size} logs submit successful")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * The COMPLETED state alone is not enough. UnixTime.isLater must also accept createAt with a
     * margin of 10.
     */
    fun isRouteCompleted(record: RouteRecord): Boolean {
        return record.routeState == RouteState.COMPLETED && UnixTime.isLater(record.createAt, 10)
    }

    /**
     * Applies UnixTime.isLater to createAt with 30 * 60 = 1800, whatever the route state is.
     */
    fun isRecordStateTimeout(record: RouteRecord): Boolean {
        return UnixTime.isLater(record.createAt, 30 * 60L)
    }

    /**
     * An aircraft that is not found counts as inactive, so its logs are released. An offline
     * aircraft keeps them waiting. An online aircraft with no route, or with a different route
     * guid (compared ignoring case), releases them. An aircraft flying this route releases them
     * only when it is stopped and updateAt passes isLater with 10.
     */
    fun isNotActiveOnUav(record: RouteRecord): Boolean {
        val uav = UavManager.getUavBySn(record.uavSn) ?: return true
        return if (!uav.isOnline()) {
            false // 离线状态, 等待上线后执行
        } else if (uav.isOnline() && uav.taskData.route == null) {
            true // 未规划航线 跳过
        } else if (!record.routeGuid.equals(uav.taskData.route?.guid, true)) {
            true // 未执行当前航线
        } else if (uav.fcData.flightStatus == FlightStatus.STOP && UnixTime.isLater(record.updateAt, 10)) {
            true
        } else {
            false
        }
    }

}
