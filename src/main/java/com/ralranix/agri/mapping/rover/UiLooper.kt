/*
 * Posts an empty UiEvent to the default EventBus every interval milliseconds on a background
 * SingleTask. The loop runs from start() until stop() cancels it.
 */
package com.ralranix.agri.mapping.rover

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.mapping.rover.model.UiEvent
import org.greenrobot.eventbus.EventBus

class UiLooper(val interval: Long = 1000) : IUiLooper {

    private val bus = EventBus.getDefault()

    private var task: SingleTask<Boolean>? = null

    companion object {
        const val TAG = "MappingUiLooper"
    }

    override fun start() {
        task = object : SingleTask<Boolean>() {
            @Throws(Exception::class)
            override fun onTaskRun(): Boolean? {
                // Cancellation is checked once per tick, before each post.
                while (!isCancelled) {
                    bus.post(UiEvent())
                    Thread.sleep(interval)
                }
                return true
            }
        }.start()
    }

    /**
     * Does nothing if start() was never called or the task is no longer running.
     */
    override fun stop() {
        task?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }
}
