/*
 * Sends a tap-and-go target to the flight controller over the local session only. On success it
 * stores the target in the drone's fcData and logs the operation. setUav must first be given a
 * non-null Uav, or run throws NullPointerException. Each command carries an index from a counter
 * shared by every instance, and that index is kept as PTFIndex so later readers can match
 * flight-controller state to this request. Returns 1 whenever it does not throw.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.operation.base.constant.UserOperation
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.upload.RouteRecordHelper
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetTapAndGoToFCData
import com.dorravia.support.geo.ILatLng

class TapAndGoTask(private val target:ILatLng, private val option:StandardRoute.Option, private val yawType:Int = 2):SimpleTask<Int>(){
    companion object {
        /**
         * Starts at 1 and goes up by one on each run that reaches the data build, across all
         * instances, even when the call then fails.
         */
        private var index = 1
    }
    private var uav:Uav?=null

    fun setUav(uav: Uav?): TapAndGoTask {
        this.uav = uav
        return this
    }

    fun getUav(): Uav? = uav

    override fun run(): Int {
        val uav=getUav()?:throw NullPointerException("Uav is null")
        val session= SessionManager.getLocalSession()?:throw NullPointerException("LocalSession is null")
        val endpoint=uav.localEndpoint?:throw NullPointerException("LocalEndPoint is null")
        // coordinates in 1e-7 degrees, height and speed in tenths
        val data=SetTapAndGoToFCData()
                .setIndex(index++)
                .setPriority(1)
                .setType(1)
                .setYawType(yawType)
                .setLongitude((target.longitude * 10000000).toInt())
                .setLatitude((target.latitude * 10000000).toInt())
                .setHeight((option.height*10).toInt())
                .setHeightType(if (option.terrain.mode== RouteOption.TERRAIN_MODE_RADAR) WayPoint.HEIGHT_TYPE_0 else WayPoint.HEIGHT_TYPE_1)
                .setMaxSpeed((option.speed*10).toInt())
                .setMode(1)
        // With the scaling above, longitude 113.25 is sent as 1132500000 and height 3.5 as 35. A
        // null reply and a false reply both raise FailureException with the same message.
        val result=session.call(CommandManager.getFcCommand().setTapAndGoToFC(data)).setTo(endpoint).execute().result?:throw FailureException("setStepIndex tap and go")
        if(!result) throw FailureException("setStepIndex tap and go")
        // fcData is written only after a true reply, so PTFIndex, PTFLat and PTFLng are set here
        // only for targets the controller accepted.
        val fcData=uav.fcData
        fcData.PTFIndex=data.index
        fcData.PTFLat=target.latitude
        fcData.PTFLng=target.longitude
        uav.taskData.route?.let {
            // Log failures are swallowed, and the method still returns 1.
            try {
                RouteRecordHelper.appendLog(
                        OperationGlobal.user, uav, it,
                        UserOperation(UserOperation.OP_TAPANDGO, UnixTime.utcNow()),
                        uav.taskData.currentPoint
                )
            }catch (e:Exception){}
        }

        return 1
    }
}
