package com.xa.xdk.core

import android.util.Log

/**
 * The device kit's log, under one tag.
 */
object XLogcat {
    private const val TAG = "XDK"

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }
}

/**
 * Logs what block gives, built only when it is called.
 */
fun xLog(block: () -> Any?) {
    Log.d("XDK", block().toString())
}
