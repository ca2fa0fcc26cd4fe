/*
 * Uploads a route's spreading setup to a device over the upload session, but only when the
 * project's route has spraying enabled. deploy fixes the order of steps: clear any spread
 * exception the UAV reports, wait 200 ms, send the waypoint count and then the waypoints in
 * batches, and finally configure mode 5 (nonzero spread distance) or mode 4. In each mode the
 * control data is sent first, and control is switched to that mode only after the device accepts
 * the data. Every step reads the session, endpoint and route from the same RouteUploadContext and
 * turns a failure into an UploadException with a numeric code.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import android.util.Log

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadMode4ControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadMode5ControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadRoute
import kotlin.math.min

/**
 * Holds no fields of its own. All input comes from the context passed to deploy.
 */
class SpreadDeployerV2 : BaseDeployer() {

    /**
     * The thousands digit of each code names the stage. The last digit names the cause: 0 for a
     * CommandException, 1 when the device answers with anything other than true, and 2 for a
     * timeout. For example, 5002 means a waypoint or control point batch timed out.
     */
    companion object {
        /**
         * deploy uses this for any failure that is not already an UploadException, such as a
         * missing route, an interrupted sleep or a failed cast.
         */
        private const val CODE_UNKNOWN = 100000

        private const val CODE_SET_CONTROL_DATA_ERROR = 2000
        private const val CODE_SET_CONTROL_DATA_FAIL = 2001
        private const val CODE_SET_CONTROL_DATA_TIMEOUT = 2002

        /**
         * cleanException and the setControl step of both modes share these codes, so a code alone
         * does not say which of them failed.
         */
        private const val CODE_SET_CONTROL_ERROR = 3000
        private const val CODE_SET_CONTROL_FAIL = 3001
        private const val CODE_SET_CONTROL_TIMEOUT = 3002

        /**
         * mode5 also uses these codes when it sends the control point count.
         */
        private const val ERROR_SET_ROUTE_OTHER = 4000
        private const val ERROR_SET_ROUTE_FAIL = 4001
        private const val ERROR_SET_ROUTE_TIMEOUT = 4002

        /**
         * mode5 also uses these codes for each control point batch.
         */
        private const val ERROR_SET_WAYPOINT_OTHER = 5000
        private const val ERROR_SET_WAYPOINT_FAIL = 5001
        private const val ERROR_SET_WAYPOINT_TIMEOUT = 5002
    }

    /**
     * Does nothing when spraying is off. UploadExceptions from the steps are rethrown unchanged so
     * their codes survive. Any other exception is wrapped with the generic spread failure message
     * and CODE_UNKNOWN.
     */
    @Throws(UploadException::class)
    override fun deploy(uc: RouteUploadContext) {
        try {
            val route = uc.project.route
                ?: throw IllegalArgumentException("No Route")
            if (route.option.sprayEnabled) {
                cleanException(uc)
                // Blocks the calling thread for 200 ms between clearing the exception and
                // uploading the route. An interruption here is reported as CODE_UNKNOWN.
                Thread.sleep(200L)
                setRoute(uc)
                // An exact comparison with 0.0 picks the mode: any nonzero distance goes to mode5,
                // while mode5 sends data only when the route is standard and the distance is above
                // zero.
                if (route.option.spread.distance != 0.0) {
                    mode5(uc)
                } else {
                    mode4(uc)
                }
            }
        } catch (e: UploadException) {
            throw e
        } catch (e: Exception) {
            throw UploadException(Res.getString(R.string.route_upload_spread_fail), e)
                .code(CODE_UNKNOWN)
        }
    }

    /**
     * Sends the clear command only when the UAV's spread data reports an exception. Otherwise it
     * returns without contacting the device.
     */
    private fun cleanException(uc: RouteUploadContext) {
        val session = uc.session
        val endpoint = uc.endpoint

        if (uc.project.uav.spreadData.hasException()) {
            try {
                val result = session
                    .call(CommandManager.SPREAD_COMMAND_V_2.cleanException())
                    .setTo(endpoint)
                    .execute()
                    .result
                // Only an exact true passes, so a null result and a false result both count as
                // failure.
                if (result != true) {
                    throw FailureException()
                }
                return
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_FAIL)
            }
        }
    }

    /**
     * Announces the number of waypoints first, then streams them. If the count command fails, no
     * waypoint is sent. A route with no waypoints still sends a count of 0 and then skips the
     * loop.
     */
    private fun setRoute(uc: RouteUploadContext) {
        val session = uc.session
        val endpoint = uc.endpoint
        val route = uc.project.route
            ?: throw IllegalArgumentException("No Route")

        val size = route.wayPoints.size
        val count = SpreadRoute.PointCount()
        count.wayPointCount = size
        try {
            val result = session.call(CommandManager.SPREAD_COMMAND_V_2.setWayPointCount(count))
                .setTo(endpoint).execute().notNullResult as Boolean
            if (!result) {
                throw FailureException()
            }
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(ERROR_SET_ROUTE_OTHER)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(ERROR_SET_ROUTE_TIMEOUT)
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(ERROR_SET_ROUTE_FAIL)
        }

        // Waypoints are sent in batches of at most 8
        var i = 0
        // Example: 19 waypoints go out as batches starting at 0, 8 and 16, with lengths 8, 8 and
        // 3.
        while (i < size) {
            val len = min(8, (size - i))
            // The end index i + len never passes size because len is capped at size - i. Each
            // entry copies its index from the route point, and the batch itself carries no offset,
            // unlike the control point batches in mode5.
            val wayPoints = route.wayPoints.subList(i, i + len)
                .map { point ->
                    SpreadRoute.PointData.WayPoint().also {
                        it.index = point.index
                        it.spray = point.spray
                        it.param0 = point.param0
                        it.latitude = point.latitude
                        it.longitude = point.longitude
                    }
                }
            val data = SpreadRoute.PointData().also {
                it.waypoints = wayPoints
            }
            try {
                val result = session.call(CommandManager.SPREAD_COMMAND_V_2.setWayPointData(data))
                    .setTo(endpoint).execute().notNullResult as Boolean
                if (!result) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(ERROR_SET_WAYPOINT_OTHER)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(ERROR_SET_WAYPOINT_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(ERROR_SET_WAYPOINT_FAIL)
            }
            // Advancing by len ends the loop exactly at size. A failed batch throws before this
            // line, so later batches are not sent.
            i += len
        }
    }

    /**
     * Builds mode 4 control data from the route option and sends it. Only after the device accepts
     * the data does it switch control to mode 4.
     */
    private fun mode4(uc: RouteUploadContext) {
        val session = uc.session
        val endpoint = uc.endpoint
        val route = uc.project.route
            ?: throw IllegalArgumentException("No Route")

        val data = SpreadMode4ControlData()
        // For a route type other than standard or vector, data keeps the defaults of
        // SpreadMode4ControlData and is still sent.
        if (route.type == Route.TYPE_STANDARD) {
            route as StandardRoute
            val option = route.option
            // Values are scaled and truncated toward zero: a dosage of 1.25 becomes 1250, a spray
            // width of 4.56 becomes 45 after scaling by 10, and jetVolume is truncated without
            // scaling.
            data.dosage = (option.spread.dosage * 1000).toInt()
            data.fanSpeed = option.spread.jetVolume.toInt()
            data.span = (option.sprayWidth * 10).toInt()
        } else if (route.type == Route.TYPE_VECTOR) {
            // Same conversions as the standard branch. The cast only gives access to the vector
            // route's option.
            route as VectorRoute
            val option = route.option
            data.dosage = (option.spread.dosage * 1000).toInt()
            data.fanSpeed = option.spread.jetVolume.toInt()
            data.span = (option.sprayWidth * 10).toInt()
        }

        try {
            val result = session
                .call(
                    CommandManager.SPREAD_COMMAND_V_2.setControlData(
                        SetSpreadControlData(4, data)
                    )
                )
                .setTo(endpoint).execute().result
            if (result != true) {
                throw FailureException()
            }
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(CODE_SET_CONTROL_DATA_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(CODE_SET_CONTROL_DATA_TIMEOUT)
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(CODE_SET_CONTROL_DATA_FAIL)
        }

        // Reached only if the control data step succeeded, because every failure above throws.
        try {
            val result = session.call(CommandManager.SPREAD_COMMAND_V_2.setControl(4))
                .setTo(endpoint).execute().result
            if (result != true) {
                throw FailureException()
            }
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(CODE_SET_CONTROL_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(CODE_SET_CONTROL_TIMEOUT)
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                .code(CODE_SET_CONTROL_FAIL)
        }
    }

    /**
     * Sends the control point count, then the control points in batches, then the mode 5 control
     * data, then the switch to mode 5. Each step throws on failure, so the later steps are not
     * sent. Nothing is sent unless the route is standard and its spread distance is above zero.
     */
    private fun mode5(uc: RouteUploadContext) {
        val session = uc.session
        val endpoint = uc.endpoint
        val route = uc.project.route
            ?: throw IllegalArgumentException("No Route")

        val data = SpreadMode5ControlData()
        // Only a type 1 route is cast to StandardRoute. Other route types send no mode 5 data.
        if (route.type == Route.TYPE_STANDARD && (route as StandardRoute).option.spread.distance > 0.0) {
            val spread = route.option.spread
            val size = spread.contortPoints.size
            val count = SpreadRoute.ControlPointCount()
            count.pointNumber = size
            try {
                val result =
                    session.call(CommandManager.SPREAD_COMMAND_V_2.setControlPointCount(count))
                        .setTo(endpoint).execute().notNullResult as Boolean
                if (!result) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(ERROR_SET_ROUTE_OTHER)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(ERROR_SET_ROUTE_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(ERROR_SET_ROUTE_FAIL)
            }
            // Same batching as setRoute: 19 control points go out at offsets 0, 8 and 16, with
            // lengths 8, 8 and 3.
            var i = 0
            while (i < size) {
                val len = minOf(8, (size - i))
                val points = spread.contortPoints.subList(i, i + len)
                    .map { point ->
                        SpreadRoute.ControlPointData.ControlPoint().also {
                            it.wayPointIndex = point.index
                            it.distance = point.distance
                        }
                    }
                // Inside the loop, this local data shadows the mode 5 control data. After the
                // loop, data again refers to the SpreadMode5ControlData.
                val data = SpreadRoute.ControlPointData().also {
                    // Unlike the waypoint batches, each control point batch states its own offset
                    // and length; for example, the third batch of 19 has offset 16 and length 3.
                    it.offset = i
                    it.length = len
                    it.points = points
                }
                try {
                    val result =
                        session.call(CommandManager.SPREAD_COMMAND_V_2.setControlPointData(data))
                            .setTo(endpoint).execute().notNullResult as Boolean
                    if (!result) {
                        throw FailureException()
                    }
                } catch (e: CommandException) {
                    throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                        .code(ERROR_SET_WAYPOINT_OTHER)
                } catch (e: CommandTimeoutException) {
                    throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                        .code(ERROR_SET_WAYPOINT_TIMEOUT)
                } catch (e: FailureException) {
                    throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                        .code(ERROR_SET_WAYPOINT_FAIL)
                }
                i += len
            }

            // Dosage is scaled by 1000 and truncated to a Long, so 2.5 gives 2500. Fields of
            // SpreadMode5ControlData not set here keep their defaults.
            data.dosage = (spread.pointDosage * 1000).toLong()
            data.fanSpeed = spread.jetVolume.toInt()

            // Logs the complete mode 5 control data at debug level before it is sent.
            Log.d("XYQ", "模式5-》$data")

            try {
                val result = session
                    .call(
                        CommandManager.SPREAD_COMMAND_V_2.setControlData(
                            SetSpreadControlData(
                                5, data
                            )
                        )
                    )
                    .setTo(endpoint).execute().result
                if (result != true) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_DATA_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_DATA_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_DATA_FAIL)
            }

            // Switches control to mode 5 only after the device has accepted the mode 5 control
            // data.
            try {
                val result = session.call(CommandManager.SPREAD_COMMAND_V_2.setControl(5))
                    .setTo(endpoint).execute().result
                if (result != true) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spread_fail), e)
                    .code(CODE_SET_CONTROL_FAIL)
            }
        }
    }
}
