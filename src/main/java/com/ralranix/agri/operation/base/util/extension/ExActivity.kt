/*
 * Adds Activity extensions that start the activity given as a reified type argument, optionally
 * copying a Bundle into the intent's extras.
 */
package com.ralranix.agri.operation.base.util.extension

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Activity 的拓展函数，方便Activity之间的跳转
 */
inline fun <reified T : Activity> Activity.newIntent() {
    val intent = Intent(this, T::class.java)
    this.startActivity(intent)
}

inline fun <reified T : Activity> Activity.newIntent(bundle: Bundle) {
    val intent = Intent(this, T::class.java)
    intent.putExtras(bundle)
    this.startActivity(intent)
}
