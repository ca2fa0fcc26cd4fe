/*
 * Tests the Task helpers: singleTask results and errors posted to the main looper, cancellation
 * that stops delivery, SimpleTask progress delivered before its result, and a timer task that ends
 * when its action throws.
 */
package com.ralranix.agri.common.executor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    /**
     * Work runs off the main thread while results are posted to the paused main looper, so this
     * alternately runs due looper work and sleeps, for at most 5 s; on timeout it returns quietly
     * and the next assertion reports it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    @Test
    fun singleTaskDeliversResultOrErrorOnTheMainThread() {
        var result: Int? = null
        var resultThread: Thread? = null
        Task.singleTask { 6 * 7 }.success { result = it; resultThread = Thread.currentThread() }.start()
        waitFor { result != null }
        assertEquals(42, result)
        // Robolectric runs the test on the main looper thread, so equal threads show the callback
        // was posted there.
        assertEquals(Thread.currentThread(), resultThread)

        var error: Throwable? = null
        Task.singleTask<Int> { throw IllegalStateException("no lands") }.error { error = it }.start()
        waitFor { error != null }
        assertEquals("no lands", error?.message)
    }

    @Test
    fun cancelledSingleTaskReportsNothing() {
        var delivered = false
        val task = Task.singleTask { Thread.sleep(200); 1 }.success { delivered = true }.error { delivered = true }.start()
        assertTrue(task.isRunning)
        task.cancel()
        // Sleeps past the 200 ms body before draining the looper, so any late result would already
        // be posted and would show up.
        Thread.sleep(400)
        ShadowLooper.idleMainLooper()
        assertTrue(!delivered && task.isCancelled)
    }

    @Test
    fun simpleTaskPublishesProgressBeforeItsResult() {
        val events = mutableListOf<String>()
        var done = false
        object : SimpleTask<Int, String>() {
            override fun run(): String {
                publishProgress(1)
                publishProgress(2)
                Thread.sleep(50)
                return "ok"
            }
        }.onProgress { events.add("p$it") }.onSuccess { events.add(it); done = true }.start()
        waitFor { done }
        assertEquals(listOf("p1", "p2", "ok"), events)
    }

    @Test
    fun timerTaskStopsWhenItsActionThrows() {
        var ticks = 0
        // The action throws on its third call, which is expected to stop the timer.
        val timer = Task.timerTask(0, 10) { _, _ ->
            ticks++
            if (ticks == 3) throw RuntimeException("timeout")
        }.start()
        waitFor { !timer.isRunning }
        // The extra 50 ms gives a timer that had not stopped time for more ticks, which would push
        // the count above 3.
        Thread.sleep(50)
        assertEquals(3, ticks)
    }
}
