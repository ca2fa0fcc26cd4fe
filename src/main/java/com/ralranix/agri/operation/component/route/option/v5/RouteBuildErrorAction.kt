/*
 * Reports a failed route build. It notifies the standard content, picks a message based on the
 * error type and shows that message in the warning text view.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import android.widget.TextView

import com.vividsolutions.jts.geom.TopologyException
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.exception.RouteBuildException

internal class RouteBuildErrorAction(
    private val parent: RouteBuildErrorHandler,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        // The failure callback runs before any message is chosen, whatever the error type.
        parent.standard.onRouteBuildFailure(error)
        val msg = when (error) {
            is TopologyException -> Res.getString(R.string.route_create_error3)
            is RouteBuildException -> {
                // Four known codes map to fixed text. Any other code, for example 4100, falls back
                // to the generic route error string.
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
        // The fragment view must exist here, or the !! throws. An error without a message shows
        // empty text.
        parent.standard.view!!.findViewById<TextView>(R.id.tv_warning).text = msg
        parent.standard.view!!.findViewById<TextView>(R.id.tv_warning).visibility =
            View.VISIBLE
    }
}
