package com.ralranix.agri.operation.session.util

import java.io.File

object FilePathUtils {
    /**
     * Creates the folder and its missing parents; true when it exists afterwards.
     */
    fun makeDirectory(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }
}
