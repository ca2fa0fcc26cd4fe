package com.ralranix.agri.app.route

import android.app.Activity
import android.os.Looper
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.ui.LoginV2Activity
import com.ralranix.agri.auth.ui.SplashActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The application (AgriApp, from the manifest) has installed the route table and started ARouter. */
@RunWith(RobolectricTestRunner::class)
class RouteRegistryTest {

    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    @Test
    fun eachRegisteredPathOpensItsClass() {
        val app = RuntimeEnvironment.getApplication()
        // the user accepted the terms of service (the web pages' location bridge needs it)
        AMapLocationClient.updatePrivacyShow(app, true, true)
        AMapLocationClient.updatePrivacyAgree(app, true)
        val routes = AppRouteRoot.available()
        assertTrue(routes.map { it.path }.containsAll(listOf("/auth/splash", "/auth/login")))
        routes.forEach { route ->
            val target = ARouter.getInstance().build(route.path).navigation(app)
            when (route.type) {
                RouteType.ACTIVITY -> {
                    val intent = shadowOf(app).nextStartedActivity
                    assertEquals(route.path, route.className, intent.component!!.className)
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName(route.className) as Class<Activity>
                    val screen = Robolectric.buildActivity(type, intent).setup()
                    assertEquals(route.path, type, screen.get().javaClass)
                    // Ended as Android ends it (its posted UI work done first), so what it starts does not outlive it.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    screen.pause().stop().destroy()
                }
                else -> assertEquals(route.path, route.className, target!!.javaClass.name)
            }
        }
        // The device screen keeps the local session it opened (to this machine's WiFi, which has no
        // address here) for the rest of the app's life; this test's app life ends here.
        SessionManager.stopLocal()
    }

    @Test
    fun aPathWhoseClassIsNotBuiltFindsNoRoute() {
        val app = RuntimeEnvironment.getApplication()
        val missing = AppRouteRoot.ROUTES.filter { it !in AppRouteRoot.available() }.map { it.path } + "/nowhere/at/all"
        missing.forEach {
            assertNull(it, ARouter.getInstance().build(it).navigation(app))
            assertNull(it, shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun theSplashSendsASignedOutUserToTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        AccountManager.getInstance().logout(app)
        ARouter.getInstance().build("/auth/splash").navigation(app)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(splash.isFinishing)
        assertEquals(LoginV2Activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
