/*
 * When run, streams one object as UTF-8 JSON into a private app file, replacing its old contents,
 * without first building the whole text as a string.
 */
package com.ralranix.agri.common.config

import android.content.Context
import com.google.gson.stream.JsonWriter
import com.ralranix.agri.common.utils.GsonFactory
import java.io.IOException
import java.io.OutputStreamWriter

class JsonConfigSaveTask(private val context: Context, private val fileName: String, private val obj: Any) : Runnable {
    override fun run() {
        try {
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fos ->
                JsonWriter(OutputStreamWriter(fos, Charsets.UTF_8)).use {
                    // Passing the runtime class instead of Any lets Gson see the object's real
                    // fields.
                    GsonFactory.getGson().toJson(obj, obj::class.java, it)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
