/*
 * Converts int arrays to and from JSON text with the shared Gson instance.
 */
package com.ralranix.agri.operation.base.db.converter

import com.google.gson.reflect.TypeToken
import com.ralranix.agri.operation.session.util.JsonUtils

import kotlin.jvm.JvmStatic

object IntArrayConverters {
    @JvmStatic
    fun stringToArray(data: String?): IntArray {

        // Null input, or text lacking either bracket, yields an empty array; bracketed text that
        // is invalid JSON still reaches Gson and can throw.
        if (data != null && data.contains("[") && data.contains("]")) {
            val listType = object : TypeToken<IntArray>() {

            }.type
            return JsonUtils.gson.fromJson(data, listType)
        }
        return IntArray(0)

    }

    @JvmStatic
    fun arrayToString(strings: IntArray?): String {

        // A null array serializes to "null", which stringToArray reads back as an empty array
        // because it has no brackets.
        return JsonUtils.gson.toJson(strings)

    }
}
