/*
 * Debounces a runnable: each post drops any pending run and reschedules it delayMillis later, so
 * rapid posts run it once.
 */
package com.ralranix.agri.operation.base

import android.os.Handler

class Delayer(
    val runnable: Runnable,
    val handler: Handler = Handler(),
    val delayMillis: Long = 300
) {

    fun post() {
        cancel()
        handler.postDelayed(runnable, delayMillis)
    }

    fun cancel() {
        handler.removeCallbacks(runnable)
    }

}
