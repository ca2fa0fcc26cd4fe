package com.xa.xdk.common

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Start-up of the device kit: its resources and a handler on the main looper.
 */
object XDK {
    @JvmStatic
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun init(context: Context) {
        Res.init(context)
    }
}
