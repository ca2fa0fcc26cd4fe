/*
 * Persists a set of guide keys in a private SharedPreferences file named by the caller. A key
 * counts as checked whenever it exists, whatever its stored value.
 */
package com.xa.xdk.util

import android.content.Context
import android.content.SharedPreferences

import com.xa.xdk.common.Res

class GuideCheckList(context: Context, name: String) {

    private val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Synchronized
    fun isNotChecked(key: String): Boolean {
        return !sp.contains(key)
    }

    @Synchronized
    fun isChecked(key: String): Boolean {
        return sp.contains(key)
    }

    @Synchronized
    fun setChecked(key: String) {
        // Stores the current time in milliseconds, but this class only tests whether the key is
        // present.
        sp.edit().putLong(key, System.currentTimeMillis()).apply()
    }

    @Synchronized
    fun setUnchecked(key: String) {
        sp.edit().remove(key).apply()
    }

    fun resetAll() {
        sp.edit().clear().apply()
    }

    companion object {
        val instance: GuideCheckList
            get() = GuideCheckList(Res.context, "guide_check_list")
    }
}
