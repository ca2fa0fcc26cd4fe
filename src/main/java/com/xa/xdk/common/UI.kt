package com.xa.xdk.common

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs block on the main thread: at once when already there, else posted.
 */
fun postUI(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        mainHandler.post(block)
    }
}

/**
 * Runs block on the main thread unless owner (a Fragment or an Activity) is gone by then.
 */
fun postUI(owner: Any?, block: () -> Unit) {
    postUI {
        val alive = when (owner) {
            is Fragment -> owner.isAdded
            is Activity -> !owner.isFinishing && !owner.isDestroyed
            else -> true
        }
        if (alive) {
            block()
        }
    }
}

/**
 * Runs block on the main thread while this fragment is still added.
 */
fun Fragment.postUI(block: () -> Unit) = postUI(this, block)
