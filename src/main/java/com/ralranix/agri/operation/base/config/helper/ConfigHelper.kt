/*
 * Keeps config objects as Gson JSON in app-private files, with each file named by a ConfigFile
 * annotation or passed in directly. Loading reads the file synchronously and falls back to the
 * given default when the file is missing or unreadable. Saving is queued on the DISK_IO executor,
 * so the file changes some time after save returns, and a load straight after a save can still
 * read the older file. Reflection over public fields lets callers change one value by name and
 * build OptionItem lists for annotated Boolean settings. Most errors are printed and swallowed,
 * never rethrown.
 */
package com.ralranix.agri.operation.base.config.helper

import android.content.Context
import com.google.gson.stream.JsonWriter
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.base.config.annotations.ConfigDescription
import com.ralranix.agri.operation.base.config.annotations.ConfigFile
import com.ralranix.agri.operation.base.config.annotations.ConfigName
import com.ralranix.agri.operation.base.config.annotations.PostReboot
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.JsonUtils
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object ConfigHelper {

    /**
     * One settings entry built from a single ConfigName-annotated field whose current value is a
     * non-null Boolean.
     */
    class OptionItem {

        var name: String? = null
        var description: String? = null
        var fieldName: String? = null

        /**
         * 修改后，是否要重启车辆
         */
        var reboot = false
        var value: Any? = null

    }

    /**
     * Looks up only public fields, inherited ones included, and changes only the object in memory,
     * so call save afterwards to keep the change; a null config or name returns without doing
     * anything.
     */
    fun set(config: Any?, name: String?, newValue: Any) {
        if (config == null || name == null) {
            return
        }
        try {
            config.javaClass.getField(name)?.set(config, newValue)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * A class without ConfigFile gets the default back at once, and no file is read.
     */
    fun <T> load(context: Context, clazz: Class<T>, default: T): T {
        clazz.getAnnotation(ConfigFile::class.java)?.let {
            return load(context, it.value, clazz, default)
        }
        return default
    }

    fun <T> load(context: Context, fileName: String, classOfT: Class<T>, default: T): T {
        try {
            // Checking that the file exists first means that a first run, before any save, returns
            // the default without opening anything.
            val file = context.getFileStreamPath(fileName)
            if (!file.exists()) {
                return default
            }
            val inputStream = context.openFileInput(fileName)
            // Both the stream and the reader are closed even if parsing throws; parse or IO
            // failures fall through to the catch below and return the default.
            return inputStream.use {
                InputStreamReader(inputStream).use { reader ->
                    JsonUtils.gson.fromJson<T>(reader, classOfT)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return default
        }
    }

    /**
     * An object whose class has no ConfigFile annotation is never written.
     */
    fun save(context: Context, obj: Any) {
        obj.javaClass.getAnnotation(ConfigFile::class.java)?.let {
            save(context, it.value, obj)
        }
    }

    fun save(context: Context, fileName: String, obj: Any) {
        // Returns at once; obj is serialized when the task runs, so changes made to it before then
        // are written as well. MODE_PRIVATE replaces the whole existing file.
        AppExecutors.DISK_IO.execute {
            try {
                context.openFileOutput(fileName, Context.MODE_PRIVATE)
                    .use {
                        JsonWriter(OutputStreamWriter(it)).use { writer ->
                            JsonUtils.gson.toJson(obj, obj.javaClass, writer)
                        }
                    }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only public fields are scanned, and in reflection order; annotated fields holding null or
     * anything other than a Boolean are skipped without error.
     */
    fun <T : Any> getList(context: Context, obj: T): List<OptionItem> {
        val fields = obj.javaClass.fields
        val result = ArrayList<OptionItem>()
        for (field in fields) {
            val annotation = field.getAnnotation(ConfigName::class.java)
            if (annotation != null) {
                try {
                    val o = field.get(obj)
                    // A resId of 0 means there is no string resource, so the literal annotation
                    // text is used.
                    val name =
                        if (annotation.resId != 0) Res.getString(annotation.resId) else annotation.value
                    if (o != null && o is Boolean) {
                        val optionItem = OptionItem()
                        optionItem.fieldName = field.name
                        optionItem.value = field.get(obj)
                        optionItem.name = name
                        val description = field.getAnnotation(ConfigDescription::class.java)
                        if (description != null) {
                            optionItem.description =
                                if (description.resId != 0) Res.getString(description.resId) else description.value
                        }
                        val reboot = field.getAnnotation(PostReboot::class.java)
                        if (reboot != null) {
                            optionItem.reboot = true
                        }
                        result.add(optionItem)
                    }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * Builds the same entry as getList for one public field, and returns null if the field is
     * missing, lacks ConfigName, cannot be read, or holds a null or non-Boolean value.
     */
    fun <T : Any> getConfig(context: Context, obj: T, fieldName: String): OptionItem? {
        try {
            val fields = obj.javaClass
            val field = fields.getField(fieldName)
            val annotation = field.getAnnotation(ConfigName::class.java)
            if (annotation != null) {
                try {
                    val o = field.get(obj)
                    val name =
                        if (annotation.resId != 0) Res.getString(annotation.resId) else annotation.value
                    if (o != null && o is Boolean) {
                        val optionItem = OptionItem()
                        optionItem.fieldName = field.name
                        optionItem.value = field.get(obj)
                        optionItem.name = name
                        val description = field.getAnnotation(ConfigDescription::class.java)
                        if (description != null) {
                            optionItem.description =
                                if (description.resId != 0) Res.getString(description.resId) else description.value
                        }
                        return optionItem
                    }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
        return null
    }
}
