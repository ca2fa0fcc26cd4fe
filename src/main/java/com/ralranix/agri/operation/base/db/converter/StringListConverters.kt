/*
 * Converts string lists to and from JSON text with the shared Gson instance, exposing both
 * directions as static methods.
 */
package com.ralranix.agri.operation.base.db.converter

import com.google.gson.reflect.TypeToken
import com.ralranix.agri.operation.session.util.JsonUtils

import kotlin.jvm.JvmStatic

object StringListConverters {
    @JvmStatic
    fun stringToStringList(data: String?): List<String> {

        // Null input, or text lacking either bracket, yields a new empty ArrayList; bracketed
        // invalid JSON still goes to Gson and can throw.
        if (data != null && data.contains("[") && data.contains("]")) {
            val listType = object : TypeToken<List<String>>() {

            }.type
            return JsonUtils.gson.fromJson(data, listType)
        }
        return ArrayList()

    }

    @JvmStatic
    fun stringListToString(strings: List<String>?): String {

        // A null list becomes the text "null", which stringToStringList later reads back as an
        // empty list.
        return JsonUtils.gson.toJson(strings)

    }
}
