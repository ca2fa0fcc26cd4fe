/*
 * Sends a route's spray settings to a spray controller over the upload session, for firmware at or
 * above FW_V4. It runs up to three commands in a fixed order: first the mode 3 control data
 * (dosage, droplet level, span and one spray byte per waypoint), then a switch to mode 3. These
 * two run only when the route enables spraying. Last, it clears the controller's spray exception
 * if the drone reports one. Each command's command error, timeout or rejected result becomes an
 * UploadException with its own code, and any other exception becomes CODE_UNKNOWN.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.base.model.uav.SpraySystemModel
import com.ralranix.agri.operation.component.route.model.CustomRoute
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayMode3ControlData

class SprayV5Deployer : BaseDeployer() {

    /**
     * Within each step the last digit gives the outcome: 1 means the device answered with a result
     * other than true, 2 means a timeout and 3 means a command error. The 1000xx codes cover
     * control data and control, and the 1002xx codes cover exception clearing.
     */
    companion object {
        private const val CODE_UNKNOWN = 100_000
        private const val CODE_SET_CONTROL_DATA_FAIL = 100_001
        private const val CODE_SET_CONTROL_DATA_TIMEOUT = 100_002
        private const val CODE_SET_CONTROL_DATA_ERROR = 100_003
        private const val CODE_SET_CONTROL_FAIL = 100_004
        private const val CODE_SET_CONTROL_TIMEOUT = 100_005
        private const val CODE_SET_CONTROL_ERROR = 100_006

        private const val CODE_SET_CONFIG_FAIL = 100_101
        private const val CODE_SET_CONFIG_TIMEOUT = 100_102
        private const val CODE_SET_CONFIG_ERROR = 100_103

        private const val CODE_SET_TASK_FAIL = 100_104
        private const val CODE_SET_TASK_TIMEOUT = 100_105
        private const val CODE_SET_TASK_ERROR = 100_106

        private const val CODE_CLEAN_EXCEPTION_FAIL = 100_201
        private const val CODE_CLEAN_EXCEPTION_TIMEOUT = 100_202
        private const val CODE_CLEAN_EXCEPTION_ERROR = 100_203
    }

    @Throws(UploadException::class)
    override fun deploy(uc: RouteUploadContext) {
        try {
            val firmwareVersion = uc.project.uav.sprayData.firmwareVersion
            // Below FW_V4 no command is sent and deploy returns without error.
            if (firmwareVersion >= SpraySystemModel.FW_V4) {
                sprayV5(uc)
            }
        } catch (e: UploadException) {
            // An UploadException is rethrown as it is, so the step code set in sprayV5 is not
            // replaced by CODE_UNKNOWN.
            throw e
        } catch (e: Exception) {
            // Other failures end up here and get CODE_UNKNOWN. These include the
            // IllegalArgumentException for a missing route and a NullPointerException from a null
            // session or uav.
            throw UploadException(Res.getString(R.string.route_upload_spray_fail), e).code(CODE_UNKNOWN)
        }
    }

    private fun sprayV5(uc: RouteUploadContext) {
        val route = uc.project.route ?: throw IllegalArgumentException("No Route")
        val session = uc.session
        val endPoint = uc.endpoint
        val uav = uc.project.uav
        if (route.option.sprayEnabled) {
            val data = SprayMode3ControlData()
            // Route type codes: 1 standard, 4 spiral, 8 vector, 16 custom
            when (route.type) {
                Route.TYPE_STANDARD -> {
                    val option = (route as StandardRoute).option
                    // Dosage is scaled by 1000 and truncated, so 1.5 becomes 1500 and 0.0019
                    // becomes 1.
                    data.Dosage = (option.sprayDosage * 1000).toInt()
                    data.Droplet = option.sprayAtomLevel
                    // Span is the width times 100, rounded to the nearest integer, so a width of
                    // 5.25 becomes 525.
                    data.Span = Math.round(option.sprayWidth * 100).toInt()
                    data.WaypointCount = route.wayPoints.size.toShort()
                    data.Waypoints = ByteArray(data.WaypointCount.toInt())

                    // When this debug flag is set, the dosage sent for standard routes is doubled,
                    // so 1.5 becomes 3000.
                    if (AppConfig.DEBUG.FOR_NYT) {
                        data.Dosage = (option.sprayDosage * 1000).toInt() * 2
                    }
                }
                Route.TYPE_SPIRAL -> {
                    val option = (route as SpiralRoute).option
                    data.Dosage = (option.sprayDosage * 1000).toInt()
                    data.Droplet = option.sprayAtomLevel
                    // Spiral routes do not use their own width. They always send 300, which is
                    // what a width of 3.0 gives under the ×100 scaling of the other branches.
                    data.Span = Math.round(300f)
                    data.WaypointCount = route.wayPoints.size.toShort()
                    data.Waypoints = ByteArray(data.WaypointCount.toInt())
                }
                Route.TYPE_VECTOR -> {
                    val option = (route as VectorRoute).option
                    data.Dosage = (option.sprayDosage * 1000).toInt()
                    data.Droplet = option.sprayAtomLevel
                    data.Span = Math.round(option.sprayWidth * 100).toInt()
                    data.WaypointCount = route.wayPoints.size.toShort()
                    data.Waypoints = ByteArray(data.WaypointCount.toInt())
                }
                Route.TYPE_CUSTOM -> {
                    val option = (route as CustomRoute).option
                    data.Dosage = (option.sprayDosage * 1000).toInt()
                    data.Droplet = option.sprayAtomLevel
                    data.Span = Math.round(option.sprayWidth * 100).toInt()
                    data.WaypointCount = route.wayPoints.size.toShort()
                    data.Waypoints = ByteArray(data.WaypointCount.toInt())
                }
            }
            // One byte per waypoint holds its spray value, in route order; every waypoint must be
            // a WayPoint or this throws.
            for (i in route.wayPoints.indices) {
                // toByte keeps only the low 8 bits of the spray value.
                data.Waypoints[i] = route.wayPoints[i].spray.toByte()
            }
            try {
                // Mode 3 must match the mode passed to setSprayControl below, and the two calls
                // must be changed together.
                val setSprayControlDataCmd = CommandManager.sprayV5Command.setSprayControlData(3, data)
                val sprayControlDataRet = session!!.call(setSprayControlDataCmd).timeout(1000).setTo(endPoint).execute()
                // A null result fails the same way as false.
                if (sprayControlDataRet.result != true) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_DATA_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_DATA_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_DATA_FAIL)
            }

            try {
                // This runs only after the control data was accepted, because any failure above
                // throws before this point.
                val setSprayControlCmd = CommandManager.sprayV5Command.setSprayControl(3)
                val sprayControlRet = session!!.call(setSprayControlCmd).timeout(1000).setTo(endPoint).execute()
                if (sprayControlRet.result != true) {
                    throw FailureException()
                }
            } catch (e: CommandException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_ERROR)
            } catch (e: CommandTimeoutException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_TIMEOUT)
            } catch (e: FailureException) {
                throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_SET_CONTROL_FAIL)
            }
        }

        // Exception clearing runs even when spraying is disabled, so a flagged exception is
        // cleared for every route sent to this firmware.
        try {
            if (uav!!.sprayData.hasException()) {
                val setSprayExceptionCleanCmd = CommandManager.sprayV5Command.setSprayExceptionClean()
                val sprayExceptionCleanRet = session!!.call(setSprayExceptionCleanCmd).timeout(1000).setTo(endPoint).execute()
                if (sprayExceptionCleanRet.result != true) {
                    throw FailureException()
                }
            }
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_CLEAN_EXCEPTION_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_CLEAN_EXCEPTION_TIMEOUT)
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_spray_fail), e).code(CODE_CLEAN_EXCEPTION_FAIL)
        }
    }
}
