package com.ralranix.agri.common.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

/**
 * Size, colour, string and layout look-ups through one Context.
 */
class UIHelper(private val context: Context) {
    /** A handler on the main looper. */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun dp2px(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)

    fun getDrawable(resId: Int): android.graphics.drawable.Drawable? = ContextCompat.getDrawable(context, resId)

    /** The app's versionName; empty when the package manager does not know it. */
    fun getVersion(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getDimens(resId: Int): Float = context.resources.getDimension(resId)

    fun getString(resId: Int, vararg args: Any?): String = context.getString(resId, *args)

    fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    fun inflate(layoutId: Int, parent: ViewGroup?): View = LayoutInflater.from(context).inflate(layoutId, parent, false)

    /** A short buzz, where the device has a vibrator. */
    @Suppress("DEPRECATION")
    fun vibrate() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(30)
        }
    }
}
