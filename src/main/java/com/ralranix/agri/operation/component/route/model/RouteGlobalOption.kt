/*
 * Declares an empty RouteGlobalOption class with no fields or behaviour.
 */
package com.ralranix.agri.operation.component.route.model

class RouteGlobalOption
