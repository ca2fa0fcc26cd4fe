/*
 * Sends a route's spray settings to the aircraft as one step of route upload. deploy takes the
 * route, session, endpoint and UAV from the upload context and packs dosage, fan speed, width and
 * one spray byte per waypoint into a mode-3 control record. It then sends up to three commands in
 * this order: clear a spread exception if one is flagged, set the control data, then select
 * control mode 3. A command error, timeout or false result becomes an UploadException with a code
 * for that step, and any other error is wrapped with an unknown code.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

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
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadMode3ControlData

class SpreadDeployer : BaseDeployer() {
    @Throws(UploadException::class)
    override fun deploy(uc: RouteUploadContext) {
        try {
            // A missing route throws here; the outer catch turns it into CODE_UNKNOWN.
            val route = uc.project.route ?: throw IllegalArgumentException("No Route")
            val session = uc.session
            val endpoint = uc.endpoint
            val uav = uc.project.uav

            // 1. 未开启喷洒时不下发
            if (!route.option.sprayEnabled) return

            // 2. 下发喷洒航线
            val data = SpreadMode3ControlData()
            // Both branches fill the same fields; the cast is needed only to reach each subtype's
            // option. Dosage is scaled by 1000 and truncated, so a dosage of 1.5 gives 1500.
            if (route.type == Route.TYPE_STANDARD) {
                data.Dosage = ((route as StandardRoute).option.spread.dosage * 1000).toInt() //单位ml/亩
                data.FanSpeed = route.option.spread.jetVolume.toInt()
                // A sprayWidth of 4.5 gives 45; toInt drops any fraction beyond one decimal place.
                data.Width = (route.option.sprayWidth * 10).toInt() //喷幅宽,单位dm
                data.WayPointCount = route.wayPoints.size.toShort() //航点个数
                data.Waypoints = ByteArray(data.WayPointCount.toInt())
            } else if (route.type == Route.TYPE_VECTOR) {
                data.Dosage = ((route as VectorRoute).option.spread.dosage * 1000).toInt() //单位ml/亩
                data.FanSpeed = route.option.spread.jetVolume.toInt()
                data.Width = (route.option.sprayWidth * 10).toInt() //喷幅宽,单位dm
                data.WayPointCount = route.wayPoints.size.toShort() //航点个数
                data.Waypoints = ByteArray(data.WayPointCount.toInt())
            }

            // Each waypoint's spray value goes into the byte at the same index, so the array sized
            // above must match wayPoints.
            for (i in 0 until route.wayPoints.size) {
                val wp = route.wayPoints[i]
                data.Waypoints!![i] = wp.spray.toByte()
            }
            // The clear command is sent only when the UAV's spread data reports an exception. Its
            // failures use the same CODE_SET_CONTROL_* codes as the final mode command.
            if (uav.spreadData.hasException())
                try {
                    val result = session
                            .call(CommandManager.SPREAD_COMMAND_V_2.cleanException())
                            .setTo(endpoint)
                            .execute()
                            .result

                    // A null reply counts as failure, the same as false.
                    if (result == null || !result) {
                        throw FailureException()
                    }
                } catch (e: CommandException) {
                    throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_ERROR)
                } catch (e: CommandTimeoutException) {
                    throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_TIMEOUT)
                } catch (e: FailureException) {
                    throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_FAIL)
                }

            // Waits 200 ms before setting control data, even when the clear command was not sent.
            // An interrupt here ends up as CODE_UNKNOWN.
            Thread.sleep(200)
            try {
                // The mode number 3 given here matches the mode passed to setControl below, and
                // the data must be sent before that mode is selected.
                val result = session
                        .call(CommandManager.SPREAD_COMMAND_V_1.setControlData(SetSpreadControlData(3, data)))
                        .setTo(endpoint)
                        .execute()
                        .result

                if (result == null || !result) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_DATA_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_DATA_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_DATA_FAIL)
            }

            // Selects spray control mode 3 on the endpoint; this step runs only after the control
            // data was accepted.
            try {
                val result = session
                        .call(CommandManager.SPREAD_COMMAND_V_1.setControl(3))
                        .setTo(endpoint)
                        .execute()
                        .result

                if (result == null || !result) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_FAIL)
            }

        } catch (e: UploadException) {
            // Rethrown unchanged so the step-specific code set above is not replaced by
            // CODE_UNKNOWN.
            throw e
        } catch (e: Exception) {
            // Unlike the step failures, this message comes from Res rather than the upload
            // context.
            throw UploadException(Res.getString(R.string.route_upload_spray_fail), e)
                    .code(CODE_UNKNOWN)
        }

    }

    companion object {
        private const val ERROR_SET_WAYPOINT_OTHER = 5000

        private const val ERROR_SET_WAYPOINT_FAIL = 5001

        private const val ERROR_SET_WAYPOINT_TIMEOUT = 5002

        private const val ERROR_SET_ROUTE_OTHER = 4000

        private const val ERROR_SET_ROUTE_FAIL = 4001

        private const val ERROR_SET_ROUTE_TIMEOUT = 4002

        /**
         * In these codes the thousands digit names the step and the last digit the outcome: 0 for
         * a command error, 1 for a false or null result, 2 for a timeout.
         */
        private const val CODE_SET_CONTROL_ERROR = 3000

        private const val CODE_SET_CONTROL_FAIL = 3001

        private const val CODE_SET_CONTROL_TIMEOUT = 3002

        private const val CODE_SET_CONTROL_DATA_ERROR = 2000

        private const val CODE_SET_CONTROL_DATA_FAIL = 2001

        private const val CODE_SET_CONTROL_DATA_TIMEOUT = 2002

        /**
         * Used for any non-upload exception, such as the missing route, a failed cast or an
         * interrupted sleep.
         */
        private const val CODE_UNKNOWN = 100000
    }
}
