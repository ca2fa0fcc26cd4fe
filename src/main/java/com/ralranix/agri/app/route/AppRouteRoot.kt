package com.ralranix.agri.app.route

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.ralranix.agri.auth.ui.SplashActivity

/**
 * The route table: each group (the first segment of a path) and the class that loads its paths.
 */
class AppRouteRoot : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["auth"] = AuthRouteGroup::class.java
    }
}

private fun MutableMap<String, RouteMeta>.route(type: RouteType, path: String, destination: Class<*>) {
    this[path] = RouteMeta.build(type, destination, path, path.split("/")[1], null, -1, Int.MIN_VALUE)
}

class AuthRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas.route(RouteType.ACTIVITY, "/auth/splash", SplashActivity::class.java)
    }
}
