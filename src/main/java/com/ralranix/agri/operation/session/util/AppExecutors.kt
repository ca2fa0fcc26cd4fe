package com.ralranix.agri.operation.session.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's shared executors: one thread for disk work, a pool for other background work and the
 * main thread.
 */
object AppExecutors {
    @JvmField
    val DISK_IO: Executor = Executors.newSingleThreadExecutor()

    @JvmField
    val WORK_THREAD: Executor = Executors.newCachedThreadPool()

    @JvmField
    val MAIN_THREAD: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) command.run() else handler.post(command)
        }
    }
}
