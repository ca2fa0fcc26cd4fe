/*
 * Builds paths for cached downloads by joining a file name onto the xag/cache folder under
 * external storage.
 */
package com.xa.xdk.update.core

import android.os.Environment

class UpdateUtils {
    companion object {
        private val downloadCachePath = Environment.getExternalStorageDirectory().absolutePath + "/xag/cache"

        fun getDownloadPath(fileName: String): String {
            return "$downloadCachePath/$fileName"
        }
    }


}
