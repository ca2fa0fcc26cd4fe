/*
 * Callbacks of one download. DownloadTask calls them on its worker thread and never calls pause or
 * cancel.
 */
package com.ralranix.cloud.util.download

import java.io.File

interface IDownloadListener {
    fun onDownloadStart(url: String)
    fun onDownloadProgress(url: String, progress: Int, fileSize: Long, speed: Double)
    fun onDownloadPause(url: String)
    fun onDownloadCancel(url: String)
    fun onDownloadError(url: String, error: Error)
    fun onDownloadSuccess(url: String, file: File, fileSize: Long, downloadSize: Long)
}
