/*
 * Thin wrappers over android.util.Log. LogUtil.d takes a tag on each call, a Recorder fixes one
 * tag for its d, i and e lines, and LoggerUtil.d writes debug lines under the tag Agri.
 */
package com.ralranix.agri.common.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** A logger that writes under tag. */
    @JvmStatic
    fun record(tag: String): Recorder = Recorder(tag)

    class Recorder(private val tag: String) {
        fun d(message: String) {
            Log.d(tag, message)
        }

        fun i(message: String) {
            Log.i(tag, message)
        }

        fun e(message: String) {
            Log.e(tag, message)
        }
    }
}

object LoggerUtil {
    @JvmStatic
    fun d(message: String) {
        Log.d("Agri", message)
    }
}
