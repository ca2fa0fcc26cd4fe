package com.ralranix.agri.app.route

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * The route table: each path that the code navigates to, what it opens (an activity, a fragment that the caller
 * shows, or a provider that ARouter creates and initialises) and the class that answers it. Classes are named,
 * not referenced, because the modules that hold them come into the build one by one: a path whose class is not
 * in this build is left out of its group, and navigating to it finds no route.
 */
class AppRouteRoot : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        ROUTES.map { group(it.path) }.distinct().forEach { routes[it] = AppRouteGroup::class.java }
    }

    companion object {
        class Route(val path: String, val type: RouteType, val className: String)

        private fun activity(path: String, className: String) = Route(path, RouteType.ACTIVITY, className)
        private fun fragment(path: String, className: String) = Route(path, RouteType.FRAGMENT, className)
        private fun provider(path: String, className: String) = Route(path, RouteType.PROVIDER, className)

        val ROUTES = listOf(
            activity("/auth/splash", "com.ralranix.agri.auth.ui.SplashActivity"),
            activity("/auth/login", "com.ralranix.agri.auth.ui.LoginV2Activity"),
            fragment("/auth/reLogin", "com.ralranix.agri.auth.ui.ReLoginDialogFragment"),
            fragment("/auth/teamManage", "com.ralranix.agri.auth.ui.TeamManageDialogFragment"),
            activity("/operation/home", "com.ralranix.agri.operation.app.home.HomeActivity"),
            fragment("/operation/debug", "com.ralranix.agri.operation.component.debug.DebugDialog"),
            activity("/operation/discovery", "com.ralranix.agri.operation.component.device.DeviceActivity"),
            fragment("/operation/setting", "com.ralranix.agri.operation.app.home.drawer.setting.SettingDialogFragment"),
            fragment("/operation/record", "com.ralranix.agri.operation.app.home.drawer.record.RouteRecordFragment"),
            provider("/operation/record/provider", "com.ralranix.agri.operation.app.home.drawer.record.DeviceTaskRecordProvider"),
            provider("/operation/session", "com.ralranix.agri.operation.base.session.RCSessionProvider"),
            provider("/operation/device", "com.ralranix.agri.operation.component.device.DeviceProvider"),
            provider("/operation/map/dsm/point", "com.ralranix.agri.operation.component.map.LocalDSMProvider"),
            provider("/device/uav", "com.ralranix.agri.operation.component.device.UavDeviceProvider"),
            activity("/mapping/lands", "com.ralranix.agri.mapping.ui.activity.LandsActivity"),
            activity("/mapping/choose/lands", "com.ralranix.agri.mapping.ui.activity.LandPickerActivity"),
            activity("/mapping/land/edit", "com.ralranix.agri.mapping.ui.activity.MappingActivity"),
            provider("/mapping/getLand", "com.ralranix.agri.mapping.provider.LandProvider"),
            activity("/statistics/home", "com.ralranix.agri.operation.record.ui.activity.StatisticsActivity"),
            activity("/statistics/home/new", "com.ralranix.agri.operation.record.ui.activity.RecordHomeActivity"),
            activity("/xdk/map/downloader", "com.xa.xdk.gis.ui.MapDownloaderActivity"),
            activity("/log_postman/main", "com.ralranix.argi.log_postman.LogPostManActivity"),
            activity("/xstation/home", "com.ralranix.geo.xstation.XStationHomeActivity"),
            activity("/rtkbasesetting/home", "com.ralranix.agri.rtkbasesetting.ui.RTKBaseSettingHomeActivity")
        )

        private fun group(path: String) = path.split("/")[1]

        /** The routes whose class is in this build. */
        fun available(): List<Route> = ROUTES.filter {
            try {
                Class.forName(it.className)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

        fun destination(route: Route): Class<*> = Class.forName(route.className)
    }
}

/** Loads the paths of the group that ARouter asks for (the first segment of the path it navigates to). */
class AppRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        AppRouteRoot.available().forEach {
            atlas[it.path] = RouteMeta.build(it.type, AppRouteRoot.destination(it), it.path, it.path.split("/")[1], null, -1, Int.MIN_VALUE)
        }
    }
}
