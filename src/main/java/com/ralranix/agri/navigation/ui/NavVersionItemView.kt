/*
 * Inflates its layout into itself, writes the version text once when constructed, and leaves the
 * new-version mark to the host through setNewVersion.
 */
package com.ralranix.agri.navigation.ui

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.agri.app.R

/**
 * The drawer's footer: the app's version, with a mark when a newer version is known.
 */
class NavVersionItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.navigation_item_version, this)
        // When the package lookup throws NameNotFoundException or gives no version name, the text
        // is formatted with an empty string.
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        findViewById<TextView>(R.id.navigation_tv_version).text =
            context.getString(R.string.navigation_version, version)
    }

    fun setNewVersion(hasNew: Boolean) {
        // GONE rather than INVISIBLE, so the hidden mark takes no space.
        findViewById<View>(R.id.navigation_tv_new_version).visibility = if (hasNew) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Lets Java call create as a static method.
         */
        @JvmStatic
        fun create(context: Context) = NavVersionItemView(context)
    }
}
