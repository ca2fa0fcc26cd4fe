package com.ralranix.agri.app.route

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.auth.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteRegistryTest {

    @Test
    fun theLauncherRouteOpensTheSplashScreen() {
        val app = RuntimeEnvironment.getApplication()
        // What AgriApp.onCreate does; a second install or init only repeats the same entries.
        RouteRegistry.install()
        ARouter.init(app)

        ARouter.getInstance().build("/auth/splash").navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        assertNotNull(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get())
    }
}
