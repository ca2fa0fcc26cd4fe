/*
 * Gives one 50 ms vibration at the default strength and does nothing when the device has no
 * vibrator.
 */
package com.xa.kit.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * A short buzz of the phone, felt when an action takes effect.
 */
object VibrationUtils {
    private const val DURATION_MS = 50L

    @JvmStatic
    fun vibrate(context: Context) {
        // as? yields null when the service is missing or not a Vibrator, and the call then returns
        // quietly.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        // VibrationEffect exists from API 26; older devices take the plain duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(DURATION_MS)
        }
    }
}
