/*
 * When run, serializes one object to JSON with the shared Gson instance and writes the bytes to a
 * private app file, replacing what was there.
 */
package com.ralranix.agri.common.config

import android.content.Context
import com.ralranix.agri.common.utils.GsonFactory
import java.io.IOException

/*
    非指针对象持久化保存工具
 */
class ConfigFileSaveJsonTask(private val context: Context, private val fileName: String, private val obj: Any) : Runnable {
    override fun run() {
        try {
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
                val json = GsonFactory.getGson().toJson(obj, obj::class.java)
                it.write(json.toByteArray())
            }
        } catch (e: IOException) {
            // Write failures are only printed, so the caller gets no signal.
            e.printStackTrace()
        }
    }
}
