/*
 * Installs a global RxJavaPlugins error handler, so errors RxJava cannot deliver are logged and
 * printed instead of being rethrown.
 */
package com.ralranix.agri.operation.base.exception

import android.util.Log
import io.reactivex.plugins.RxJavaPlugins

object RxJavaErrorHandler {
    fun setErrorHandler() {
        // A later call replaces this handler, because RxJavaPlugins keeps only one handler at a
        // time.
        RxJavaPlugins.setErrorHandler { e ->
            Log.d("DEBUG", "RxJava error, $e")
            e.printStackTrace()
        }
    }
}
