package com.ralranix.cloud

import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stubs.server.CloudServer

/**
 * Test helper: the cloud stand-in on a free loopback port, with the app's cloud clients pointed at
 * it (`cloud.url`, then `Cloud.init`) before the test, and stopped after it.
 */
class CloudServerRule : ExternalResource() {
    lateinit var server: CloudServer
        private set

    override fun before() {
        server = CloudServer(0).start()
        System.setProperty("cloud.url", server.url())
        Cloud.init(RuntimeEnvironment.getApplication())
    }

    override fun after() {
        server.stop()
        System.clearProperty("cloud.url")
    }
}
