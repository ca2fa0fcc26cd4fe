/*
 * Checks the app's start under Robolectric with native graphics. Signed out, the launch chain ends
 * at LoginV2Activity, and that screen is saved. Signed in, it ends at HomeActivity. The process
 * start fills AppDomain.info, the drawer's items and the terms text. A task disposed during its
 * sleep sends nothing to the default uncaught-exception handler. Each test runs under
 * RecordUploadServiceRule and ends signed out.
 */
package com.ralranix.agri.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.ui.LoginV2Activity
import com.ralranix.agri.account.User
import com.ralranix.agri.navigation.config.NavItemConfig
import com.ralranix.agri.operation.app.home.HomeActivity
import com.ralranix.agri.operation.app.home.drawer.record.RecordUploadServiceRule
import com.ralranix.agri.operation.base.util.sp.EmulatorConfigHelper
import com.xa.xdk.util.LocalData
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.SynchronousQueue

/**
 * Starts the program the way Android does: the manifest's Application, then the launcher activity, then each
 * activity that the one before starts. The last screen is saved as a picture (the "start.screen" setting, by
 * default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @get:Rule
    val recordUpload = RecordUploadServiceRule()

    @After
    fun signOut() = AccountManager.getInstance().logout(RuntimeEnvironment.getApplication())

    @Test
    fun startsAtTheLoginScreenWhenSignedOut() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AgriApp)
        AccountManager.getInstance().logout(app)

        val activity = UserFlow.start().get()
        assertEquals(LoginV2Activity::class.java, activity.javaClass)
        save(activity, File(System.getProperty("start.screen", "target/start-screen.png")))
    }

    @Test
    fun aSignedInStartGoesHome() {
        AccountManager.getInstance().login(User().apply { guid = "u1"; username = "ann"; name = "Ann"; accessToken = "t" })
        val home = UserFlow.start()
        assertEquals(HomeActivity::class.java, home.get().javaClass)
        // Takes home through pause, stop and destroy, so its lifecycle ends before the test
        // returns.
        home.pause().stop().destroy()
    }

    @Test
    fun theProcessStartFillsAppInfoModulesDrawerAndTerms() {
        assertEquals("1.0.0", AppDomain.info.version)
        assertEquals("release", AppDomain.info.buildStage)
        assertEquals(674, AppDomain.info.build)
        // the operation module's handler ran (ModuleInitializer found it by its package)
        EmulatorConfigHelper.getInstance()
        assertEquals(listOf("Operation", "Lands", "Devices", "Work records"), NavItemConfig.navItems.values.map { it.title })
        assertEquals(listOf("Settings"), NavItemConfig.secondNavItems.values.map { it.title })
        val terms = LocalData.getProvider("terms_of_service") as LocalData.TextProvider
        assertTrue(terms.text.startsWith("Terms of service"))
    }

    @Test
    fun anErrorOfATaskDisposedInItsSleepReachesNoCrashHandler() {
        // as DeviceActivity's discovery task: disposed while it sleeps, its InterruptedException has no taker
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The replacement handler only records each uncaught exception. The list is synchronized
        // because a crash would arrive on the worker's thread.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
        try {
            val worker = SynchronousQueue<Thread>()
            // The worker hands its own thread over the SynchronousQueue before sleeping, so the
            // test disposes the task only once the worker is running and can then wait for that
            // very thread.
            val task = Observable.create<Unit> { worker.put(Thread.currentThread()); Thread.sleep(10_000) }
                .subscribeOn(Schedulers.newThread()).subscribe()
            val thread = worker.take()
            // Disposing interrupts the sleeping thread, so sleep throws InterruptedException after
            // the subscriber is gone.
            task.dispose()
            thread.join(5_000)
            assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
        } finally {
            // Restores the earlier handler even when an assertion fails, so other tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        // A view not yet laid out has width or height 0, and createBitmap rejects a size of 0, so
        // each side is at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // absoluteFile gives even a bare file name a parent directory, and any missing directories
        // are made before writing.
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
