/*
 * Reports a route build's outcome, passing the RouteProject and, on failure, the error.
 */
package com.ralranix.agri.operation.component.route

import com.ralranix.agri.operation.component.route.model.build.RouteProject

interface OnRouteBuildListener {
    fun onRouteBuildSuccess(buildContext: RouteProject)
    fun onRouteBuildFailure(buildContext: RouteProject, error: Throwable)
}
