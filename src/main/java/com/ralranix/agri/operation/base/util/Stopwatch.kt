/*
 * Measures wall-clock milliseconds from start() and between checkpoints, and logs both under a
 * fixed tag.
 */
package com.ralranix.agri.operation.base.util

import android.util.Log

class Stopwatch {
    private val TAG = "Stopwatch"
    private var startTime: Long = 0
    private var lastUsedTime: Long = 0
    private var elapsedTime: Long = 0

    fun start() {
        startTime = System.currentTimeMillis()
        lastUsedTime = startTime
        elapsedTime = 0
    }

    fun getTime(): Long {
        return System.currentTimeMillis() - startTime
    }

    fun notifyTime() {
        lastUsedTime = System.currentTimeMillis()
    }

    /**
     * usedTime counts from the last start, notifyTime or print, and this call then becomes the new
     * checkpoint. The tag argument goes into the message, not into the log tag.
     */
    fun printUsedTime(tag: String, text: String) {
        elapsedTime = System.currentTimeMillis() - startTime
        val usedTime = System.currentTimeMillis() - lastUsedTime
        lastUsedTime = System.currentTimeMillis()
        Log.d(TAG, "used_time=$usedTime ms,\telapsed_time=$elapsedTime ms,\t[$tag] $text")
    }
}
