/*
 * Wraps one SharedPreferences file, private to the app, in typed get and set helpers. Each setter
 * opens an editor, writes one value and commits it with apply(). Each getter comes in two forms:
 * one takes a caller-chosen default, and the one without returns false, "", 0 or 0.0f when the key
 * is absent. The file opened depends on the constructor: the primary one uses "shared_user", and
 * the secondary one reopens under the name it is given.
 */
package com.ralranix.agri.common.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreHelper(context: Context){
    private var sharedPreferences: SharedPreferences
    private var fileName = "shared_user"

    /**
     * The init block has already opened "shared_user" before this body runs, so this overwrites
     * fileName and replaces the preferences object with the named file.
     */
    constructor(context: Context, filename: String): this(context){
        fileName = filename
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    /**
     * Runs as part of the primary constructor while fileName still holds "shared_user", so
     * sharedPreferences is assigned before any method can touch it.
     */
    init {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    fun clearAll() {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get straight after this already sees the cleared state.
        sharedPreferences.edit().clear().apply()
    }

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    fun setBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    fun setString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String {
        return sharedPreferences.getString(key, "")
    }

    fun getString(key: String, defValue: String): String {
        return sharedPreferences.getString(key, defValue)
    }

    fun setInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun setLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    fun setFloat(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    fun getFloat(key: String): Float {
        return sharedPreferences.getFloat(key, 0.0f)
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return sharedPreferences.getFloat(key, defaultValue)
    }
}
