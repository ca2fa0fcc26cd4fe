package com.xa.xdk.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Sharing to WeChat. No WeChat SDK is linked into this build, so a share goes to the WeChat app
 * as a plain text share of the title and the link; isWXAppInstalled tells whether that app is on
 * the phone.
 */
@SuppressLint("StaticFieldLeak")
object WXHelper {
    private const val WX_PACKAGE = "com.tencent.mm"
    private var context: Context? = null

    @JvmStatic
    fun register(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun isWXAppInstalled(): Boolean {
        val context = context ?: return false
        return try {
            context.packageManager.getPackageInfo(WX_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Shares the mini-program page at path with its title; description and the thumbnail are
     * what the SDK's card would show, which a text share cannot carry.
     */
    @JvmStatic
    fun shareMiniProgram(path: String, title: String, description: String?, thumb: ByteArray?) {
        val context = context ?: return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            setPackage(WX_PACKAGE)
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, "$title\n$path")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
