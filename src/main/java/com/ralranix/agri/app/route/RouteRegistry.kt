package com.ralranix.agri.app.route

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * The app's classes carry no @Route, so ARouter's annotation processor makes no route tables, and ARouter's
 * scan of the APK's dex files finds none of them (nor, under Robolectric, its own). The tables are written by
 * hand (AppRouteRoot) and handed to ARouter's logistics center through the same register call that its
 * auto-register plugin puts into LogisticsCenter.loadRouterMap, before ARouter.init runs.
 */
object RouteRegistry {

    /** ARouter's own tables (the interceptor and autowired services) and the app's. */
    private val TABLES = arrayOf(
        "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
        "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi",
        AppRouteRoot::class.java.name
    )

    fun install() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        TABLES.forEach { register.invoke(null, it) }
    }
}
