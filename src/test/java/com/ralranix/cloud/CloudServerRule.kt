package com.ralranix.cloud

import com.ralranix.cloud.gis.XGisApi
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stubs.server.CloudServer

/**
 * Test helper: the cloud stand-in on a free loopback port, with the app's cloud clients pointed at
 * it (`cloud.url`, then `Cloud.init`) before the test, and stopped after it. With gis, its GIS host checks
 * the request signatures of the app's GIS client.
 */
class CloudServerRule(private val gis: Boolean = false) : ExternalResource() {
    lateinit var server: CloudServer
        private set

    override fun before() {
        server = CloudServer(0).let { if (gis) it.gisClient(XGisApi.config.clientId, XGisApi.config.clientSecret) else it }.start()
        System.setProperty("cloud.url", server.url())
        Cloud.init(RuntimeEnvironment.getApplication())
    }

    override fun after() {
        server.stop()
        System.clearProperty("cloud.url")
    }
}
