package com.ralranix.argi.log_postman.common

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipFile {
    /**
     * Zips the log at [logPath] (a file, or every file of a folder) into the app's cache as
     * "<fcid>-<log name>.zip" and returns the zip's path. A missing log throws.
     */
    fun build(context: Context, fcid: String, logPath: String): String {
        val log = File(logPath)
        if (!log.exists()) throw IllegalArgumentException("no log at $logPath")
        val zip = File(context.cacheDir, "${fcid}-${log.name}.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            val files = if (log.isDirectory) log.listFiles()?.filter { it.isFile } ?: listOf() else listOf(log)
            for (file in files) {
                out.putNextEntry(ZipEntry(file.name))
                FileInputStream(file).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip.absolutePath
    }
}
