/*
 * When run, streams a Gson LinkedTreeMap as JSON into a private app file, replacing its old
 * contents.
 */
package com.ralranix.agri.common.config

import android.content.Context
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonWriter
import com.ralranix.agri.common.utils.GsonFactory
import java.io.IOException
import java.io.OutputStreamWriter

class JsonConfigSaveMapTask(private val context: Context, private val fileName: String, private val config: LinkedTreeMap<*, *>) : Runnable {
    override fun run() {
        try {
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fos ->
                JsonWriter(OutputStreamWriter(fos)).use {
                    // The anonymous TypeToken subclass carries the map type to Gson at runtime.
                    GsonFactory.getGson().toJson(config, object : TypeToken<LinkedTreeMap<*, *>>() {}.type, it)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
