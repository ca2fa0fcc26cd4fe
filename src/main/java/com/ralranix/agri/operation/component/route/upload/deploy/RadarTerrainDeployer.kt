/*
 * Sends the flight controller a single switch value that sets radar terrain following for the
 * route: 0 turns it off, and a positive value is chosen from the configured radar level. Spiral
 * routes and vector routes flying at fixed altitude always get 0, as does any route with radar
 * disabled. A false or missing reply, a command error and a timeout each become an UploadException
 * with its own code; other exceptions, such as a missing project, leave deploy unchanged.
 */
package com.ralranix.agri.operation.component.route.upload.deploy

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.exception.UploadException
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.upload.RouteUploadContext
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetSwitchesData

class RadarTerrainDeployer : BaseDeployer() {
    private val CODE_TERRAIN_FAIL = 1001
    private val CODE_TERRAIN_TIMEOUT = 1002
    private val CODE_TERRAIN_ERROR = 1003
    private var CODE_TERRAIN_UNKNOWN = 0
    /**
     * @Description 部署前调
     */
    override fun preDeploy(uc: RouteUploadContext) {
        uc.publishProgress(Res.getString(R.string.route_upload_progress_sonar))
    }

    override fun deploy(uc: RouteUploadContext) {

        val project = uc.project
                ?: throw IllegalArgumentException("No Route")
        val session = uc.session
        val endpoint = uc.endpoint
        val option = project.option

        // Starts from the radar switch but excludes spiral routes.
        var enable = option.terrain.radarEnabled && project.type != Route.TYPE_SPIRAL
        if (project.type == Route.TYPE_VECTOR && option is VectorRoute.Option && option.useAltitude) {//定高喷雾排除
            enable = false
        }
        val timeout = if (endpoint is RemoteEndPoint) 2000L else 500L
        // The levels map as follows: 1 gives 6, 2 gives 10, 3 gives 18, 4 gives 130, and any other
        // level gives 10. A disabled radar still sends 0 rather than skipping the command.
        val sonarLevel = if (enable) {
            when (option.terrain.radarLevel) {
                2 -> 10
                1 -> 6
                3 -> 18
                4 -> 130
                else -> 10
            }
        } else 0
        try {
            val result = session.call(CommandManager.fcCommand.setSwitches(SetSwitchesData(sonarLevel)))
                    .timeout(timeout).setTo(endpoint).execute().result
            // Null and false both end in FailureException, reported as CODE_TERRAIN_FAIL.
            result?.let {
                if (!it) throw FailureException()
            } ?: throw FailureException()
        } catch (e: FailureException) {
            throw UploadException(uc.getString(R.string.route_upload_terrain_fail)).code(CODE_TERRAIN_FAIL)
        } catch (e: CommandException) {
            throw UploadException(uc.getString(R.string.route_upload_terrain_fail)).code(CODE_TERRAIN_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(uc.getString(R.string.route_upload_terrain_fail)).code(CODE_TERRAIN_TIMEOUT)
        }
    }
}
