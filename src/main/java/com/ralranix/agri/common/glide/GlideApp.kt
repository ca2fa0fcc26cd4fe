package com.ralranix.agri.common.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's entry to Glide: image requests bound to a context's lifecycle.
 */
object GlideApp {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
