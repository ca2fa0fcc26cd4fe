/*
 * Aggregates one drone's telemetry sub-models, link state, profiles and problem store, and
 * presents the drone as a map point of interest. Link state lives in a SparseArray keyed by the
 * LINK_LOCAL and LINK_REMOTE flags, which init fills before any lookup. Equality and hashing use
 * fcId, while the point-of-interest id uses sn. reset swaps many sub-models for fresh instances
 * but keeps taskData, navData, spreadData, imuData, the profiles and the link status.
 */
package com.ralranix.agri.operation.base.model.uav

import android.util.SparseArray
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.interfaces.POI
import com.ralranix.agri.operation.base.mod.ExpressData
import com.ralranix.agri.operation.base.model.problem.ProblemRepo
import com.ralranix.agri.operation.component.uav.detail.module.XinChenItem
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.fc.model.FCImuData
import com.dorravia.support.geo.LatLng

open class Uav : POI {

    companion object {

        /**
         * Bit flags with values 1 and 2, also used as the keys into linkStatus.
         */
        const val LINK_LOCAL = 1 shl 0
        const val LINK_REMOTE = 1 shl 1

        const val PROBLEM_BATTERY = 0x00100001
        const val PROBLEM_GNSS = 0x00100002
        const val PROBLEM_FC = 0x00100003
        const val PROBLEM_SPRAY = 0x00100004
        const val PROBLEM_POWER = 0x00100005
        const val PROBLEM_XSENSE = 0x00100006
        const val PROBLEM_OPTICAL_FLOW = 0x00100007
        const val PROBLEM_SPREAD = 0x00100019


    }


    var color = 0
    var colorLoopForTest = 0
    var fcId: String? = null
    var index: Int = 0
    var isDeviceOnLine: Boolean = false
    var isRoutePlanning: Boolean = false
    var localEndpoint: IEndPoint? = null

    var locked: Int = 0
    var model: String? = null
    var name: String? = null
    var remoteEndpoint: IEndPoint? = null
    var sn: String = ""
    var subscribed: Boolean = false

    var subscribingTime: Long = 0

    var fcData = FCData()
    var navData = NavData()
    var fcOutput5 = FCOutput5()
    var sprayData = SpraySystemData()
    val spreadData = SpreadSystemData()
    var rtkData = RtkData()

    var batteryData = Battery()

    var powerSystemData = PowerSystemData()
    var taskData = TaskData()
    var opticalFlowData = OpticalFlowData()
    var xSenseData = XSenseData()
    var expressData: ExpressData = ExpressData()
    var radarData: RadarData = RadarData()


    var fcConfig = FCConfig()

    var taskStatusChecker: TaskStatusChecker = TaskStatusChecker()

    var moduleManager = ModuleManager()


    /**
     * Only LINK_LOCAL and LINK_REMOTE get entries; any other key makes the SparseArray return
     * null, and getLinkStatus's non-null return then fails.
     */
    var linkStatus: SparseArray<UavLinkStatus> = SparseArray()

    init {
        linkStatus.put(LINK_LOCAL, UavLinkStatus("LocalLink"))
        linkStatus.put(LINK_REMOTE, UavLinkStatus("RemoteLink"))
    }

    var tpsVersion: Long = 0

    var profile = UavProfile()

    var flightProfile = UavFlightProfile()

    var problemRepo = ProblemRepo()

    var xinchenDebug: MutableList<XinChenItem> = mutableListOf()

    var imuData = FCImuData()

    fun reset() {
        fcData = FCData()
        fcOutput5 = FCOutput5()
        sprayData = SpraySystemData()
        rtkData = RtkData()
        batteryData = Battery()
        powerSystemData = PowerSystemData()
        opticalFlowData = OpticalFlowData()
        xSenseData = XSenseData()
        moduleManager = ModuleManager()
        problemRepo = ProblemRepo()
    }


    /**
     * Either link being online is enough; for example, a local link down and a remote link up
     * gives true.
     */
    fun isOnline(): Boolean {
        return getLinkStatus(LINK_LOCAL).mOnline || getLinkStatus(LINK_REMOTE).mOnline
    }

    fun isLocalOnline(): Boolean {
        return getLinkStatus(LINK_LOCAL).isOnLine()
    }

    fun isOnTheAir(): Boolean {
        // Any flight status above STOP counts as airborne.
        return fcData.flightStatus > FlightStatus.STOP
    }


    fun getLinkStatus(linkType: Int): UavLinkStatus {
        return linkStatus[linkType]
    }

    fun checkTask(time: Long) {
        // The checker receives the whole drone; the time argument is not passed on.
        taskStatusChecker.check(this)
    }

    fun isBatteryInstalled(): Boolean {
        // Either condition is enough; for example, voltage 0 with batteryType 1 still counts as
        // installed.
        return batteryData.voltage >= 5 || batteryData.batteryType == 1
    }

    fun isTaskPaused(): Boolean {
        // PAUSED counts only while flightError is not 14, but FAULT always counts; PAUSED with
        // flightError 14 gives false.
        return (taskData.status == TaskStatus.PAUSED && fcData.flightError != 14) || taskData.status == TaskStatus.FAULT
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Objects of different runtime classes, such as a subclass and a plain Uav, are never
        // equal.
        if (javaClass != other?.javaClass) return false

        other as Uav

        // Two drones that both have a null fcId compare equal, and both hash to 0.
        if (fcId != other.fcId) return false

        return true
    }

    override fun hashCode(): Int {
        return fcId?.hashCode() ?: 0
    }

    override fun getPoiId(): String {
        return "UAV_$sn"
    }

    override fun getPOIPosition(): LatLng {
        return LatLng(fcData.latitude, fcData.longitude)
    }

    override fun getPOIBearing(): Double {
        // The controller heading is returned negated.
        return -fcData.heading
    }

    override fun isBearingSupported(): Boolean {
        return true
    }

    override fun isPositionSupported(): Boolean {
        return true
    }

    override fun toString(): String {
        return "Uav(sn=$sn, name=$name, online=${isOnline()}, lat=${fcData.latitude}, lng=${fcData.longitude})"
    }
}
