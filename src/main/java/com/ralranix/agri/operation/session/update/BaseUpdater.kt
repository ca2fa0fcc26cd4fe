package com.ralranix.agri.operation.session.update

import android.util.Log

/**
 * What the updaters share: the listener, logging and a retry loop.
 */
abstract class BaseUpdater(protected val listener: OnUpdateListener) : IUpdater {

    protected fun log(message: String) {
        Log.i(javaClass.simpleName, message)
    }

    protected fun logWarning(message: String) {
        Log.w(javaClass.simpleName, message)
    }

    protected fun logError(message: String) {
        Log.e(javaClass.simpleName, message)
    }

    /**
     * Runs block until it returns true, at most times runs; block gets the number of the run
     * (0 first). An exception thrown by the block counts as a failed run, except CancelledException
     * and InterruptedException, which end the loop. True when a run succeeded.
     */
    protected fun retry(times: Int, block: (Int) -> Boolean): Boolean {
        for (count in 0 until maxOf(times, 1)) {
            try {
                if (block(count)) return true
            } catch (e: CancelledException) {
                throw e
            } catch (e: InterruptedException) {
                throw e
            } catch (e: Exception) {
                logWarning("run $count failed: $e")
            }
        }
        return false
    }
}
