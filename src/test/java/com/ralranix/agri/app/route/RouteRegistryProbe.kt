package com.ralranix.agri.app.route

import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteRegistryProbe {
    @Test
    fun probe() {
        RouteRegistry.install()
        ARouter.init(RuntimeEnvironment.getApplication())
        assertNotNull(ARouter.getInstance().build("/arouter/service/autowired").navigation())
    }
}
