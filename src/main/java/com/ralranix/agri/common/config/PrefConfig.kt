/*
 * Keeps settings in one named private SharedPreferences file and stores every value as a string.
 * Each put overload converts its value with toString, and each typed getter reads that string back
 * and parses it. A key that holds a non-string value written by other code reads as absent, so the
 * getter returns its default. Writes go through apply, so they reach disk asynchronously.
 */
package com.ralranix.agri.common.config

import android.content.Context
import android.content.SharedPreferences

class PrefConfig(context: Context, name: String) {

    companion object {
        /**
         * Each call builds a new wrapper, but the underlying SharedPreferences for a given name is
         * shared within the process.
         */
        fun get(context: Context, name: String): PrefConfig {
            return PrefConfig(context, name)
        }
    }

    private val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Int) {
        put(key, value.toString())
    }

    fun put(key: String, value: Long) {
        put(key, value.toString())
    }

    fun put(key: String, value: Float) {
        put(key, value.toString())
    }

    fun put(key: String, value: Double) {
        put(key, value.toString())
    }

    fun put(key: String, value: Boolean) {
        put(key, value.toString())
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return try {
            // Returns the default both when the key is missing and when a non-string value under
            // the key raises ClassCastException.
            sp.getString(key, defaultValue) ?: return defaultValue
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return try {
            // A missing key falls back to the default's text: for example, default 7 gives "7",
            // which parses to 7. Text that isn't a whole number, such as "2.5" from put(key, 2.5),
            // makes toInt throw NumberFormatException, which this method does not catch.
            val data = getString(key) ?: defaultValue.toString()
            data.toInt()
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return try {
            val data = getString(key) ?: defaultValue.toString()
            data.toLong()
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    fun getFloat(key: String, defaultValue: Float = 0F): Float {
        return try {
            val data = getString(key) ?: defaultValue.toString()
            data.toFloat()
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    fun getDouble(key: String, defaultValue: Double = 0.0): Double {
        return try {
            val data = getString(key) ?: defaultValue.toString()
            data.toDouble()
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return try {
            val data = getString(key) ?: defaultValue.toString()
            // toBoolean gives true only for "true" in any letter case and false for any other
            // text, so bad text never throws here.
            data.toBoolean()
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    fun delete(key: String) {
        sp.edit().remove(key).apply()
    }

    fun deleteAll() {
        // Removes every key in this file, including keys written through other wrappers or other
        // code that uses the same name.
        sp.edit().clear().apply()
    }
}
