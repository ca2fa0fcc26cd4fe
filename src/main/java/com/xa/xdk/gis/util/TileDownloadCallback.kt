/*
 * Receives the start, per-tile progress, final counts or failure of an HdTileDownloader run.
 */
package com.xa.xdk.gis.util

interface TileDownloadCallback {
    fun onDownloadStarted()

    fun onDownloadProgress(progress: TileDownloadProgress)

    fun onDownloadCompleted(progress: TileDownloadProgress)

    fun onDownloadError(e: Throwable)
}
