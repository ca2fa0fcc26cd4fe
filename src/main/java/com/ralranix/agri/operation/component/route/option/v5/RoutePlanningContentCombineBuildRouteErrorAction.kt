/*
 * Handles a failed route build: it first reports the error to the combine screen, then picks a
 * warning text based on the error's type and shows it in the tv_warning view. The build-route
 * handler creates it with the error it received and passes it to safeUI.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.widget.TextView
import androidx.core.view.isVisible
import com.vividsolutions.jts.geom.TopologyException
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.RouteBuildException

internal class RoutePlanningContentCombineBuildRouteErrorAction(private val handler: RoutePlanningContentCombineOnBuildRouteHandler, private val error: Throwable) : () -> Unit {

    override fun invoke() {
        // The failure is reported before any message or view work, so it is passed on even if the
        // view lookups below fail.
        handler.combine.onRouteBuildFailure(error)

        val msg = when (error) {
            is TopologyException -> {
                Res.getString(R.string.route_create_error3)
            }

            is RouteBuildException -> {
                // Known error codes are shown as these fixed constant names, untranslated. Any
                // other code falls back to the same localized text used for topology errors.
                when (error.errorCode) {
                    4096 -> "ERROR_NO_GIS_DATA"
                    4097 -> "ERROR_GIS_DATA_EMPTY"
                    4098 -> "ERROR_INIT_FAILURE"
                    4099 -> "ERROR_BUILD_EMPTY_ROUTE"
                    else -> Res.getString(R.string.route_create_error3)
                }
            }

            else -> error.message ?: ""
        }
        // For other error types the exception message is shown, or empty text if it has none. The
        // view is then made visible, so the warning appears even if it was hidden before.
        handler.combine.requireView().findViewById<TextView>(R.id.tv_warning).text = msg
        handler.combine.requireView().findViewById<TextView>(R.id.tv_warning).isVisible = true
    }
}
