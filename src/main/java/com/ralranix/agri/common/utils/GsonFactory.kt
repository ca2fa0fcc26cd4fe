/*
 * Keeps a single lazily built Gson that writes NaN and infinite floats instead of throwing on
 * them. Java reaches it as gson() or getGson().
 */
package com.ralranix.agri.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The one Gson of the app.
 */
object GsonFactory {
    val gson: Gson
        @JvmName("gson") get() = instance

    private val instance: Gson by lazy { GsonBuilder().serializeSpecialFloatingPointValues().create() }

    @JvmStatic
    fun getGson(): Gson = instance
}
