package com.ralranix.agri.operation.session.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object JsonUtils {
    @JvmStatic
    val gson: Gson = Gson()

    @JvmStatic
    fun <T> jsonToBean(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * Like jsonToBean, but also reads NaN and infinite numbers.
     */
    @JvmStatic
    fun <T> jsonToBean2(json: String?, clazz: Class<T>): T =
        GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(json, clazz)
}
