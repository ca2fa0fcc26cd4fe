// Stand-in for Anko's doAsync (library not served): runs the task on a background executor.
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: java.lang.ref.WeakReference<T>)

private val ankoExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(java.lang.ref.WeakReference(this))
    return ankoExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            exceptionHandler?.invoke(e) ?: throw e
        }
    }
}
