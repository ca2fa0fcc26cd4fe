package com.ralranix.agri.app

/**
 * The app as the tests start it (robolectric.properties): AgriApp's whole start, except that the crash
 * reporter's handler, which ends the process on an uncaught exception, gives way again to the JVM's, so a
 * leftover thread of one test can't end the run of all the others.
 */
class TestAgriApp : AgriApp() {
    override fun onCreate() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }
}
