/*
 * Detects flight-controller problems on a Uav by running a fixed list of sub-checkers in turn.
 * Most sub-checkers extend UavChecker: each supplies a Problem and an onCheck condition, and
 * passes state changes on with its context. TrackChecker and ErrorState8Checker instead implement
 * Checker directly and post alarms, warnings and repository changes themselves. Those two keep the
 * previous call's flight status, error or task status in fields and act only on transitions. So
 * check must be called repeatedly with updates for the same UAV for their edge detection to hold.
 */
package com.ralranix.agri.operation.component.problem.checker

import android.content.Context

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.model.problem.Problem
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.component.problem.model.Alarm
import com.ralranix.agri.operation.component.problem.warningboard.Warning
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

import java.util.ArrayList
import kotlin.math.max

class FCChecker(val context:Context) :Checker<Uav>{
    /**
     * Insertion order is the order check runs them. The QA distance checker is added last, and
     * only when the QA test switch is on at construction.
     */
    private val mCheckers=ArrayList<Checker<Uav>>()
    init {
        mCheckers.add(RCChecker(context))
        mCheckers.add(SensorStateChecker(context,0x00000001L,0x00000001L,R.string.fc_status_0001))
        mCheckers.add(SensorStateChecker(context,0x00000002L,0x00000002L,R.string.fc_status_0002))
        mCheckers.add(SensorStateChecker(context,0x00000008L,0x00000008L,R.string.fc_status_0008))
        mCheckers.add(SensorStateChecker(context,0x00000010L,0x00000010L,R.string.fc_status_0010))
        mCheckers.add(SensorStateChecker(context,0x00000020L,0x00000020L,R.string.fc_status_0020))
        mCheckers.add(SensorStateChecker(context,0x00000080L,0x00000080L,R.string.fc_status_0080).withNeedOnTheAir(false))
        mCheckers.add(ErrorStateChecker(context,2,R.string.fc_error_2))
        mCheckers.add(ErrorStateChecker(context,3,R.string.fc_error_3))
        mCheckers.add(ErrorStateChecker(context,4,R.string.fc_error_4))
        mCheckers.add(ErrorStateChecker(context,5,R.string.fc_error_5,true))
        mCheckers.add(ErrorStateChecker(context,6,R.string.fc_error_6,true))
        mCheckers.add(ErrorStateChecker(context,7,R.string.fc_error_7,true))
        mCheckers.add(ErrorState8Checker(context))
        mCheckers.add(ErrorStateChecker(context,9,R.string.fc_error_9))
        mCheckers.add(ErrorStateChecker(context,11,R.string.fc_error_11))
        mCheckers.add(ErrorStateChecker(context,12,R.string.fc_error_12))
        mCheckers.add(ErrorStateChecker(context,13,R.string.fc_error_13))
        mCheckers.add(ErrorStateChecker(context,20,R.string.fc_error_20))
        mCheckers.add(TaskStatusChecker(context,11,R.string.uav_task_status_11))
        mCheckers.add(TaskStatusChecker(context,12,R.string.uav_task_status_12))
        mCheckers.add(TaskStatusChecker(context,13,R.string.uav_task_status_13))
        mCheckers.add(TaskStatusChecker(context,14,R.string.uav_task_status_14))
        mCheckers.add(ModuleOfflineChecker(context,3))
        mCheckers.add(ModuleOfflineChecker(context,10))
        mCheckers.add(ModuleOfflineChecker(context,11))
        mCheckers.add(ModuleOfflineChecker(context,22))
        mCheckers.add(TrackChecker(context))
        if (AppConfig.DEBUG.FOR_QA_TEST) {
            mCheckers.add(QADistanceChecker(context))
        }
    }
    /**
     * Passes the same Uav to every sub-checker in list order. An exception thrown by one skips the
     * rest for that call.
     */
    override fun check(t: Uav) {
        mCheckers.forEach {
            it.check(t)
        }
    }

    /**
     * Announces entry into each tracked waypoint and exit from tracking, only in the JAPAN flavor.
     * Its state is not keyed by UAV.
     */
    private inner class TrackChecker(private val context:Context) : Checker<Uav> {
        /**
         * The ref_index of the waypoint last announced, or -1 until the first announcement.
         */
        private var mLastTrackIndex=-1
        private var mLastFlightStatus=0
        override fun check(uav: Uav) {
            // Returning here also skips the update of mLastFlightStatus, so outside this flavor no
            // transitions are recorded.
            if (!AppConfig.FLAVORS.JAPAN) return
            val flightStatus=uav.fcData.flightStatus
            val currentPointIndex=uav.taskData.currentPoint;
            if (flightStatus==FlightStatus.TRACK_IN) {
                uav.taskData.route?.let { route ->
                    if (route.wayPoints!=null&&currentPointIndex<route.wayPoints.size) {
                        val wp=route.wayPoints[currentPointIndex]
                        // Announces on the first update in TRACK_IN, or when a new non-negative
                        // ref_index appears while still tracking. For example, with last index 2,
                        // a waypoint ref_index of 3 posts an alarm and a ref_index of -1 does not.
                        if (mLastFlightStatus!=FlightStatus.TRACK_IN||(wp.ref_index>-1&&mLastTrackIndex!=wp.ref_index)) {
                            uav.taskData.trackIndex=currentPointIndex
                            mLastTrackIndex=wp.ref_index
                            // The alarm shows ref_index plus one, so ref_index 0 reads as 1.
                            Alarm().message("${uav.name}${Res.getString(R.string.fc_alarm_track_in)}${wp.ref_index+1}")
                                    .vibrate(1)
                                    .post(context)
                        }
                    }
                }
            }
            // Fires only on the update that moves into TRACK_OUT, and clears the stored track
            // index.
            if (mLastFlightStatus!=FlightStatus.TRACK_OUT&&flightStatus==FlightStatus.TRACK_OUT) {
                uav.taskData.trackIndex=-1
                Alarm().message("${uav.name}${Res.getString(R.string.fc_alarm_track_out)}")
                        .vibrate(1)
                        .post(context)
            }
            // Stored last so both tests above compare against the previous call's status.
            mLastFlightStatus=flightStatus
        }


    }
    /**
     * Reports while the flight status is at or below STOP and the task status equals state.
     */
    private inner class TaskStatusChecker(val context:Context,
                                  val state:Long,
                                  resId:Int,
                                  private val critical:Boolean=false) : UavChecker(Problem("UAV_PROBLEM_FC_TASKSTATUS_${state}",
            1048579, Res.getString(resId))) {
        override fun onCheck(uav: Uav): Boolean {
            return uav.fcData.flightStatus<=FlightStatus.STOP && uav.taskData.status.toLong()==state
        }

        /**
         * Runs the base handling first, then the four-argument onStateChanged with this checker's
         * context. The other UavChecker subclasses below do the same.
         */
        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }
    /**
     * Reports when the UAV is farther from its takeoff reference than the QA distance limit
     * allows.
     */
    private inner class QADistanceChecker(val context:Context)
        : UavChecker(Problem("UAV_PROBLEM_FC_ETC_QA", 1048579,
            "无人机已到达最大飞行距离")) {
        override fun onCheck(uav: Uav): Boolean {
            // Guarded again here, independently of the test in the constructor.
            if (!AppConfig.DEBUG.FOR_QA_TEST) return false
            val route = uav.taskData.route ?: return false
            val point = route.takeOffPoint ?: return false
            val me=LatLng(uav.fcData.latitude,uav.fcData.longitude)
            // The reported takeoff coordinates are used only when both are non-zero. Otherwise the
            // route's takeoff point is the reference.
            val rcPoint=if (Math.abs(uav.fcData.takeoffLatitude)>0.0&&Math.abs(uav.fcData.takeoffLongitude)>0.0 ) {
                LatLng(uav.fcData.takeoffLatitude,uav.fcData.takeoffLongitude)
            } else point
            val distance=SphericalUtil.computeDistanceBetween(rcPoint,me)
            // The threshold is five below the configured maximum but never under 5. A maximum of
            // 100 gives 95, and a maximum of 8 gives 5.
            return distance > max(AppConfig.DEBUG.FOR_QA_MAX_RC_DISTANCE-5.0,5.0)
        }

        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    /**
     * Compares the whole sensorState to flag by equality, so a state of 0x03 matches neither the
     * 0x01 nor the 0x02 checker.
     */
    private inner class SensorStateChecker(val context:Context,
                                  val flag:Long,
                                  val mask:Long,
                                  stringRes:Int
    ) : UavChecker(Problem("UAV_PROBLEM_FC_SENSOR_${flag}",
        1048579, Res.getString(stringRes))) {
        /**
         * Defaults to false. onCheck requires it to be true, and the UAV to be on the air as well.
         */
        var needOnTheAir:Boolean=false
        /**
         * Returns this so the setting can be chained onto the constructor call in the list.
         */
        fun withNeedOnTheAir(need:Boolean):SensorStateChecker {
            needOnTheAir=need
            return this
        }

        override fun onCheck(uav: Uav): Boolean {
            return uav.fcData.sensorState==flag&&needOnTheAir&&uav.isOnTheAir()
        }
        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }

    }
    private inner class ErrorStateChecker(
            val context:Context,
            val state:Int,
            stringId:Int,
            val critical:Boolean=false) : UavChecker(Problem("UAV_PROBLEM_FC_ERROR_${state}",
            1048579, Res.getString(stringId))) {
        /**
         * flightError holds one value and these checkers use distinct codes, so at most one of
         * them reports per update.
         */
        override fun onCheck(uav: Uav): Boolean {
            return uav.fcData.flightError==state
        }
        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }
    /**
     * Reports a module of moduleType as offline only while the UAV itself is online and has a
     * battery installed.
     */
    private inner class ModuleOfflineChecker(private val context:Context,
                                             private val moduleType:Int) : UavChecker(
            Problem("UAV_PROBLEM_MODULE_OFFLINE_${moduleType}",
            1048579, OperationRes.getModuleName(moduleType)+Res.getString(R.string.main_module_offline))) {
        override fun onCheck(uav: Uav): Boolean {
            if (!uav.isOnline()) return false
            if (!uav.isBatteryInstalled()) return false
            // A module that is not found yields false. The inner return exits onCheck directly
            // with the negated online flag.
            return uav.moduleManager.find(moduleType)?.let {
                return !it.isOnline()
            }?: false
        }
        override fun onStateChanged(uav: Uav, problem: Problem, state: Int) {
            super.onStateChanged(uav, problem, state)
            onStateChanged(uav, problem, state, context)
        }
    }

    private inner class RCChecker(val context: Context) : UavChecker(Problem("UAV_PROBLEM_FC_RC", 1048579, Res.getString(R.string.operation_0228_110))) {
        override fun onCheck(uav:Uav): Boolean {
            // Reports while the UAV is online and the flight status is RC.
            return  uav.isOnline() && uav.fcData.flightStatus==FlightStatus.RC
        }

        override fun onStateChanged(uav: Uav, problem:Problem, state: Int) {
            super.onStateChanged(uav,problem,state)
            onStateChanged(uav, problem, state,context)
        }
    }
    /**
     * Handles flight error 8 directly rather than through UavChecker. It reacts to transitions of
     * the error, the task status and the flight status.
     */
    private inner class ErrorState8Checker(val context: Context):Checker<Uav> {
        private var mLastError=0
        private var mLastTaskStatus=0
        private var mLastFlightStatus=0
        /**
         * A single Problem instance is reused. Its state and message are changed in place before
         * each put or remove.
         */
        private val problem=Problem("FC_ERROR_8", 1048579)
        private var errorOccurTime:Long=0L
        override fun check(uav: Uav) {
            val error=uav.fcData.flightError
            val taskStatus=uav.taskData.status
            val flightStatus=uav.fcData.flightStatus
            // On the update where the error becomes 8, the problem is posted only if the UAV is on
            // the air. If it is not, nothing is posted, and because mLastError becomes 8, this
            // branch cannot post again until the error clears and returns.
            if (mLastError!=8&&error==8){
                if (uav.isOnTheAir()){
                    val message=Res.getString(R.string.fc_error_8)
                    problem.state=1
                    problem.message=message
                    uav.problemRepo.put(problem)
                    Warning().key("${uav.sn}_${problem.id}")
                            .groupId(uav.hashCode())
                            .message(problem.message!!)
                            .postAdd(context)

                    Alarm().message("${uav.name}${problem.message}")
                            .vibrate(1)
                            .post(context)
                }
            }
            // When error 8 clears, the problem and its warning are withdrawn, with state 3 and the
            // resume message.
            if (mLastError==8&&error!=8){
                problem.state=3
                problem.message=Res.getString(R.string.fc_error_8_resume)
                uav.problemRepo.remove(problem)
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
                // The resume alarm sounds only if the flight status is above STOP and the new
                // error is 1. Clearing to any other error is silent.
                if (flightStatus>FlightStatus.STOP&&error==1){
                    Alarm().message("${uav.name}${problem.message}")
                            .vibrate(1)
                            .post(context)
                }

            }
            // Entering task status 9 during error 8 re-posts the problem unless flight status is
            // 4. It sets the error 8 message before posting.
            if (error==8&&mLastTaskStatus!=TaskStatus.DELAY&&taskStatus==TaskStatus.DELAY&&flightStatus!=FlightStatus.LANDING){
                problem.message=Res.getString(R.string.fc_error_8)
                uav.problemRepo.put(problem)
                Alarm().message("${uav.name}${Res.getString(R.string.fc_error_8_s1)}")
                        .vibrate(1)
                        .post(context)
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .message(problem.message!!)
                        .postAdd(context)
                errorOccurTime=System.currentTimeMillis()
            }
            // Entering PAUSED while error 8 holds withdraws the problem and its warning but leaves
            // the problem's state unchanged.
            if (error==8&&mLastTaskStatus!=TaskStatus.PAUSED&&taskStatus==TaskStatus.PAUSED){
                uav.problemRepo.remove(problem)
                Warning().key("${uav.sn}_${problem.id}")
                        .groupId(uav.hashCode())
                        .postRemove(context)
            }
            // Unlike the other alarms here, this one has no UAV name prefix.
            if (error==8&&mLastTaskStatus!=TaskStatus.FAULT&&taskStatus==TaskStatus.FAULT){
                Alarm().message(Res.getString(R.string.fc_error_8_s2))
                        .vibrate(1)
                        .post(context)
            }
            // Updated after all tests, so each transition is acted on once, on the call where the
            // value first changes.
            mLastError=error
            mLastFlightStatus=flightStatus
            mLastTaskStatus=taskStatus
        }
    }
}
