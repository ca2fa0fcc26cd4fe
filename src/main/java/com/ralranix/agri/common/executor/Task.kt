package com.ralranix.agri.common.executor

/**
 * Factories for the executors of this package.
 */
object Task {
    /**
     * True on Android (and under Robolectric), where results are delivered on the main looper;
     * false on a plain JVM, where they arrive on a single background thread.
     */
    @JvmField
    val ANDROID_PLATFORM: Boolean = try {
        Class.forName("android.os.Looper")
        true
    } catch (e: Throwable) {
        false
    }

    @JvmStatic
    fun <T> singleTask(action: (SingleTask<*>) -> T): SingleTask<T> = SingleTask(action)

    @JvmStatic
    fun <P : Any, R : Any> progressTask(action: (ProgressTask<P, R>) -> R): ProgressTask<P, R> {
        return object : ProgressTask<P, R>() {
            override fun onTaskRun(): R = action(this)
        }
    }

    @JvmStatic
    fun timerTask(delay: Long, period: Long, action: (TimerTask, Long) -> Unit): TimerTask =
        TimerTask(delay, period, action)
}
