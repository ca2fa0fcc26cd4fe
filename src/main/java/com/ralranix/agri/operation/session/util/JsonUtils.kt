package com.ralranix.agri.operation.session.util

import com.google.gson.Gson

object JsonUtils {
    @JvmStatic
    val gson: Gson = Gson()

    @JvmStatic
    fun <T> jsonToBean(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
