/*
 * Keeps one application Context in a singleton object so that resource lookups work without a
 * Context in hand. Every getter goes through context, which throws until init() has run.
 */
package com.xa.xdk.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * The application's resources, reachable from code that holds no Context. init() is called
 * once by the Application.
 */
@SuppressLint("StaticFieldLeak")
object Res {
    private var appContext: Context? = null

    val context: Context
        /**
         * Named requireContext for Java callers, so it does not clash with the getContext() method
         * below.
         */
        @JvmName("requireContext") get() = appContext ?: throw IllegalStateException("Res.init() was not called")

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun init(context: Context) {
        // Storing the application context keeps no Activity alive; the given context is used only
        // when it has no application context.
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    val resources: Resources
        get() = context.resources

    @JvmStatic
    fun getString(resId: Int): String = context.getString(resId)

    @JvmStatic
    fun getString(resId: Int, vararg formatArgs: Any?): String = context.getString(resId, *formatArgs)

    @JvmStatic
    fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)

    @JvmStatic
    fun getDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /**
     * Converts the dimension to whole pixels, rounding the size.
     */
    @JvmStatic
    fun getDimenPixel(resId: Int): Int = context.resources.getDimensionPixelSize(resId)

    /**
     * The whole text of a raw resource, read as UTF-8.
     */
    @JvmStatic
    fun getRawText(resId: Int): String =
        context.resources.openRawResource(resId).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
