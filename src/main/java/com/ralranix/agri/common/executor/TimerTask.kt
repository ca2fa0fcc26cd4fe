/*
 * Two interval timers built on Observable.interval, each keeping its subscription in a nullable
 * disposable whose live state is isRunning. TimerTask calls its action with itself and the tick
 * count on a new thread and exposes start and stop through an ITaskProxy. SimpleTimerTask has no
 * initial delay and by default moves each tick to the Android main thread. In both, start() first
 * stops any earlier subscription, so a second start() restarts the timer instead of running two.
 */
package com.ralranix.agri.common.executor

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Calls its action every period ms (after delay ms) on a background thread, with the tick count
 * starting at 0, until stop(). An exception thrown by the action stops the timer.
 */
open class TimerTask(
    private val delay: Long,
    private val period: Long,
    private val action: (TimerTask, Long) -> Unit
) : ITask {
    private var disposable: Disposable? = null

    val isRunning: Boolean
        get() = disposable?.isDisposed == false

    open fun start(): TimerTask {
        stop()
        // Ticks count up from 0: with delay 500 and period 1000 the action sees 0 at 0.5 s, 1 at
        // 1.5 s, 2 at 2.5 s.
        disposable = Observable.interval(delay, period, TimeUnit.MILLISECONDS, Schedulers.newThread())
            .subscribe({ tick ->
                try {
                    action(this, tick)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Disposing from inside the tick means no later tick reaches the action.
                    stop()
                }
            }, { it.printStackTrace() })
        return this
    }

    open fun stop() {
        disposable?.dispose()
        // After stop(), isRunning reads false, because null?.isDisposed is null and not false.
        disposable = null
    }

    private val proxy = object : ITaskProxy {
        override fun start() {
            this@TimerTask.start()
        }

        override fun stop() {
            this@TimerTask.stop()
        }
    }

    override fun getProxy(): ITaskProxy = proxy
}

/**
 * Runs a Runnable every period ms, on the main thread unless setMainThread(false).
 */
class SimpleTimerTask(private val period: Long, private val runnable: Runnable) {
    private var mainThread = true
    private var disposable: Disposable? = null

    constructor(period: Int, runnable: Runnable) : this(period.toLong(), runnable)

    fun setMainThread(mainThread: Boolean): SimpleTimerTask {
        this.mainThread = mainThread
        return this
    }

    val isRunning: Boolean
        get() = disposable?.isDisposed == false

    fun start() {
        stop()
        val ticks = Observable.interval(0, period, TimeUnit.MILLISECONDS, Schedulers.newThread())
        // On a plain JVM, or after setMainThread(false), the runnable runs on the interval's own
        // new thread, with its first run at once.
        disposable = (if (mainThread && Task.ANDROID_PLATFORM) ticks.observeOn(AndroidSchedulers.mainThread()) else ticks)
            .subscribe({ runnable.run() }, { it.printStackTrace() })
    }

    fun stop() {
        disposable?.dispose()
        disposable = null
    }
}
