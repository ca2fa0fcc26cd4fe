package com.xa.xdk.gis.util

/**
 * Counts of one tile download run: progress = done + error, out of total.
 */
class TileDownloadProgress {
    var total = 0
    var done = 0
    var error = 0
    var progress = 0

    val percent: Int
        get() = if (total <= 0) 0 else progress * 100 / total
}
