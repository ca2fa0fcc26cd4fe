package com.ralranix.agri.prescription.util

import com.google.gson.Gson

/**
 * The Gson the prescription caches are read and written with.
 */
object JsonUtils {
    val gson: Gson = Gson()
}
