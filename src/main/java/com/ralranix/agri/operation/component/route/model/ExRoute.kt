/*
 * Rebuilds a typed Route from a stored RouteEntity by parsing its raw JSON into the class chosen
 * by the entity's type code.
 */
package com.ralranix.agri.operation.component.route.model

import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.session.util.JsonUtils

fun RouteEntity.build(): Route<*>? {
    return JsonUtils.jsonToBean(rawData, when (type) {
        Route.TYPE_STANDARD -> StandardRoute::class.java // :StandardRoute
        Route.TYPE_CUSTOM -> CustomRoute::class.java // :CustomRoute
        Route.TYPE_SPIRAL -> SpiralRoute::class.java // :SpiralRoute
        Route.TYPE_VECTOR -> VectorRoute::class.java // :VectorRoute
        else -> {
            // An unknown type code returns null from build itself, before any parsing.
            return null
        }
    })
}
