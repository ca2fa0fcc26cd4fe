package com.ralranix.agri.app

import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import androidx.lifecycle.LiveData
import com.ralranix.agri.operation.component.task.contract.ContractManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.HandlerPoster

/**
 * The app as the tests start it (robolectric.properties): AgriApp's whole start, except that the crash
 * reporter's handler, which ends the process on an uncaught exception, gives way again to the JVM's, so a
 * leftover thread of one test can't end the run of all the others.
 */
class TestAgriApp : AgriApp() {
    override fun onCreate() {
        freshMainThreadPoster()
        freshContractPost()
        freshRouter()
        freshPreferences()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    /**
     * Robolectric empties the main looper after each test. An EventBus main-thread event still pending then
     * leaves the bus's poster waiting for a message that is gone, and no later test would get a main-thread
     * event; each test starts with a new poster on the main looper.
     */
    private fun freshMainThreadPoster() {
        val bus = EventBus.getDefault()
        val poster = HandlerPoster::class.java
            .getDeclaredConstructor(EventBus::class.java, Looper::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }
            .newInstance(bus, Looper.getMainLooper(), 10)
        EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.set(bus, poster)
    }

    /**
     * The same for a LiveData post: one dropped with the emptied looper leaves its value pending, and the
     * LiveData posts no more, so the process-wide current contract (ContractManager) would keep its value in
     * every later test; each test starts with nothing pending.
     */
    private fun freshContractPost() {
        val live = ContractManager.contractChanged
        fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
        val post = field("mPostValueRunnable").get(live)
        // an earlier test's worker may have posted just now, onto this test's looper: that post then sets no
        // contract (null) in place of the "not set" marker, which its observers can't take
        synchronized(field("mDataLock").get(live)!!) {
            field("mPendingData").set(live, if (queued(post)) null else field("NOT_SET").get(null))
        }
    }

    private fun queued(callback: Any?): Boolean {
        val queue = Looper.getMainLooper().queue
        synchronized(queue) {
            val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
            var message = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }.get(queue) as Message?
            while (message != null) {
                if (message.callback === callback) return true
                message = next.get(message) as Message?
            }
        }
        return false
    }

    /**
     * ARouter starts once per process and keeps the first test's app and the providers it made for it (with
     * that app's state); each test's app gets its own, as a new process would.
     */
    private fun freshRouter() {
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, this)
        (Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The two SPUtils keep, process-wide, the preferences of the app that first asked for them; a later test's
     * app would read and write an earlier test's file (a setting written through one then never reaches a read
     * through the other); each test's app gets its own, as a new process would.
     */
    private fun freshPreferences() {
        listOf(com.ralranix.agri.common.config.SPUtils::class.java, com.ralranix.agri.operation.base.util.sp.SPUtils::class.java)
            .forEach { (it.getDeclaredField("sSPMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear() }
    }
}
