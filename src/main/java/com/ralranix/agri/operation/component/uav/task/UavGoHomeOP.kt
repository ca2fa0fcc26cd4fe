/*
 * Commands a UAV to return home as one blocking task. It uses the local link if link 1 reports
 * online and the remote link otherwise. It first sends a go-home configuration built from Option,
 * and only after the flight controller accepts that does it send the flight command that starts
 * the return. Both calls retry up to five times, with a timeout that depends on the link. On
 * success it records the operation against a loaded route and reports which session type carried
 * the commands; an empty or false reply throws FailureException.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.constant.UserOperation
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetGoHomeConfigData
import com.dorravia.support.geo.LatLng

class UavGoHomeOP(
        var uav: Uav,
        var option: Option
) : SingleTask<UavGoHomeOP.Result>() {

    override fun onTaskRun(): Result {
        val type: Int
        val session: ISession
        val endpoint: IEndPoint
        val timeout: Long
        // The local link is preferred whenever it is online, and the remote path gets the longer
        // timeout, 1000 against 200. A missing session or endpoint throws NullPointerException
        // before anything is sent.
        if (uav.getLinkStatus(1).isOnLine()) {
            type = Result.SESSION_TYPE_LOCAL
            timeout = 200
            session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            endpoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        } else {
            type = Result.SESSION_TYPE_REMOTE
            timeout = 1000
            session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            endpoint = uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
        }
        // With terrain following off, the terrain height is fixed at 2.5, which the ×10 scaling
        // below sends as 25. With it on, the terrain height equals the return height.
        val terrainHeight = if (option.terrainEnabled) option.height else 2.5
        // Coordinates go out as degrees ×1E7 in an Int, so latitude 30.123456 becomes 301234560,
        // and ±180 becomes ±1.8E9, still inside Int range. Height and speed are ×10 and truncated,
        // so the 3.0 default sends 30 and 3.25 sends 32.
        val goHomeConfig = SetGoHomeConfigData().setFlag(if (option.index == 0) 3 else 2)
                .setTfMode(if (option.terrainEnabled) 2 else 1)
                .setHeadMode(2)
                .setLatitude((option.homePoint.latitude * 1E7).toInt())
                .setLongitude((option.homePoint.longitude * 1E7).toInt())
                .setHeight((option.height * 10).toInt())
                .setSpeed((option.speed * 10).toInt())
                .setTfHeight((terrainHeight * 10).toInt())
        //避障模式为0或1时使用机头模式4
        if(uav.fcOutput5.oaMode == 1||uav.fcOutput5.oaMode == 0){
            goHomeConfig.setHeadMode(4)
        }
        // The configuration must be acknowledged before the flight command is sent. If the reply
        // is null or false, the task throws FailureException and never commands the return.
        val config = CommandManager.fcCommand.setGohomeConfig(goHomeConfig)
        val configResult = session.call(config).setTo(endpoint).retry(5).timeout(timeout).execute().result
        if (configResult !=null&&configResult) {
            val goHome = CommandManager.fcCommand.setFlight(3, 0)
            val goHomeResult = session.call(goHome).setTo(endpoint).retry(5).timeout(timeout).execute().result
            if (goHomeResult != null&&goHomeResult) {
                // The route record is written only after the flight command is acknowledged. Any
                // exception from appending it is caught, so a commanded return still produces a
                // Result.
                if (uav.taskData.route != null) {
                    try {
                        RouteRecordHelper.appendLog(OperationGlobal.user, uav, uav.taskData.route as Route<*>, UserOperation(UserOperation.OP_GOHOME, UnixTime.utcNow()), uav.taskData.currentPoint)
                    } catch (e: Exception) {
                    }

                }
            } else {
                throw FailureException()
            }
        } else {
            throw FailureException()
        }
        // sessionType tells the caller which link carried both commands.
        val result = Result()
        result.sessionType = type
        return result
    }

    class Result {

        companion object {
            const val SESSION_TYPE_LOCAL = 1
            const val SESSION_TYPE_REMOTE = 2
        }

        var sessionType = SESSION_TYPE_LOCAL
    }

    /**
     * Option feeds the configuration. An index of 0 selects one flag value and any other index the
     * other. Height and speed are plain doubles that are scaled by 10 when sent.
     */
    class Option {

        var index = 0

        var homeName: String? = null

        var homePoint = LatLng()

        var height = 3.0

        var speed = 3.0

        var terrainEnabled = false

        var obstacleAvoid = true
    }
}
