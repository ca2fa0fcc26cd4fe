package com.ralranix.cloud.util

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes the cloud clients' HTTP log lines to logcat.
 */
class HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Log.d("Cloud", message)
    }

    companion object {
        private val DEFAULT = HttpLogger()

        fun getDefault(): HttpLogger = DEFAULT
    }
}
