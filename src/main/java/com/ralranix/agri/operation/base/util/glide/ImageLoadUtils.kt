/*
 * Wraps GlideApp requests that load an image URL into an ImageView with full disk caching and
 * center cropping. There are plain, ARGB_8888 bitmap and circular avatar variants, plus a
 * background fetch that returns a future.
 */
package com.ralranix.agri.operation.base.util.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget
import com.ralranix.agri.common.glide.GlideApp
import com.ralranix.agri.operation.R

class ImageLoadUtils {
    companion object {
        fun display(context: Context, imageView: ImageView, url: String?) {
            GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .into(imageView)
        }

        /**
         * 高清加载图片
         */
        fun displayHigh(context: Context, imageView: ImageView, url: String?) {
            // Loads as a Bitmap and requests the ARGB_8888 decode format for full colour quality.
            GlideApp.with(context).asBitmap().load(url).format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(
                DiskCacheStrategy.ALL).centerCrop()
                    .into(imageView)
        }

        fun displayCircle(context: Context, imageView: ImageView, url: String?) {
            // The same avatar resource shows while loading and when the load fails, and circleCrop
            // is applied after centerCrop.
            GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.ic_topbar_user_avatar)
                    .placeholder(R.mipmap.ic_topbar_user_avatar)
                    .centerCrop()
                    .circleCrop().into(imageView)
        }

        fun downloadOnly(context: Context, url: String): FutureTarget<Drawable> {
            // Returns a FutureTarget whose get blocks until the drawable is ready, so waiting on
            // it belongs off the main thread.
            return GlideApp.with(context).load(url).submit()

        }
    }
}
