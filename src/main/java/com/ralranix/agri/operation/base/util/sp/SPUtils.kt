/*
 * Wraps one SharedPreferences file per name and caches each wrapper in a companion map, so callers
 * asking for the same name share one wrapper. Each put opens an editor, writes one value and calls
 * apply, so reads see the change at once while the disk write happens in the background. Getters
 * pass through a default that is returned when the key is absent. The one-argument overloads fix
 * that default at an empty string, -1, false or an empty set.
 */
package com.ralranix.agri.operation.base.util.sp

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

/**
 * 作用：SP 工具类
 */

class SPUtils private constructor(context: Context, spName: String) {

    companion object {
        /**
         * Entries are never removed, so each wrapper lives as long as the process.
         */
        private val sSPMap = HashMap<String, SPUtils>()

        fun getInstance(context: Context): SPUtils {
            return getInstance(context, context.packageName + "_preferences")
        }

        fun getInstance(context: Context, spName: String): SPUtils {
            var tempSpName = spName
            // An empty name falls back to packageName + "_preferences", which is the same file
            // that the name-less overload opens.
            if (TextUtils.isEmpty(tempSpName)) {
                tempSpName = context.packageName + "_preferences"
            }
            var sp = sSPMap[tempSpName]
            if (null == sp) {
                sp = SPUtils(context, tempSpName)

                sSPMap[tempSpName] = sp
            }
            return sp
        }
    }

    /**
     * MODE_PRIVATE limits the file to this app's user id.
     */
    private val sp: SharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)


    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String = ""): String {
        return sp.getString(key, defaultValue)
    }

    fun put(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    /**
     * The -1 default cannot be told apart from a stored -1, so use contains when that difference
     * matters.
     */
    fun getInt(key: String, defaultValue: Int = -1): Int {
        return sp.getInt(key, defaultValue)
    }

    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long = -1L): Long {
        return sp.getLong(key, defaultValue)
    }

    fun put(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    fun getFloat(key: String, defaultValue: Float = -1F): Float {
        return sp.getFloat(key, defaultValue)
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    fun put(key: String, values: Set<String>) {
        sp.edit().putStringSet(key, values).apply()
    }

    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Set<String> {
        return sp.getStringSet(key, defaultValue)
    }

    fun getAll(): Map<String, *> {
        return sp.all
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    /**
     * Removes every key in this file only, not in other named files.
     */
    fun clearAll() {
        sp.edit().clear().apply()
    }

    fun getBoolean(key: String): Boolean {
        return getBoolean(key, false)
    }

    fun getFloat(key: String): Float {
        return getFloat(key, -1F)
    }

    fun getInt(key: String): Int {
        return getInt(key, -1)
    }

    fun getLong(key: String): Long {
        return getLong(key, -1L)
    }

    fun getString(key: String): String {
        return getString(key, "")
    }

    fun getStringSet(key: String): Set<String> {
        return getStringSet(key, emptySet())
    }

}
