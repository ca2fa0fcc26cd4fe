/*
 * Wraps GlideApp requests that load images by URL. The three display methods cache both source and
 * transformed images on disk and center-crop into the target ImageView. displayHigh decodes to a
 * bitmap preferring ARGB_8888, and displayCircle also crops to a circle and shows the avatar
 * drawable while loading or on failure.
 */
package com.ralranix.agri.operation.record.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget
import com.ralranix.agri.common.glide.GlideApp
import com.ralranix.agri.operation.record.R

class ImageLoadUtils {
  companion object {
    fun display(context: Context, imageView: ImageView, url: String?) {
      GlideApp.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerCrop()
        .into(imageView)
    }

    fun displayHigh(context: Context, imageView: ImageView, url: String?) {
      GlideApp.with(context)
        .asBitmap()
        .load(url)
        .format(DecodeFormat.PREFER_ARGB_8888)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerCrop()
        .into(imageView)
    }

    fun displayCircle(context: Context, imageView: ImageView, url: String?) {
      GlideApp.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .error(R.drawable.operation_record_ic_user_avatar)
        .placeholder(R.drawable.operation_record_ic_user_avatar)
        .centerCrop()
        .circleCrop()
        .into(imageView)
    }

    /**
     * This returns at once; calling get() on the FutureTarget blocks until the drawable has
     * loaded, so that call must not run on the main thread.
     */
    fun downloadOnly(context: Context, url: String): FutureTarget<Drawable> {
      return GlideApp.with(context).load(url).submit()
    }
  }
}
