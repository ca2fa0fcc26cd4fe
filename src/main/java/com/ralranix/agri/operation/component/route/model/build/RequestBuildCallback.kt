/*
 * Receives a RouteProject whenever that project asks for its route to be built.
 */
package com.ralranix.agri.operation.component.route.model.build

interface RequestBuildCallback {
    fun onRequestBuild(routeContext: RouteProject)
}
