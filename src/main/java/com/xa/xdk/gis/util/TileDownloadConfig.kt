package com.xa.xdk.gis.util

import android.os.Environment

/**
 * Where downloaded tiles are stored and which zoom levels are fetched.
 */
object TileDownloadConfig {
    /** DSM tiles are stored as DSM_ROOT/data/z/x/y.dsm, the layout DSMUtil and the settings cache read. */
    @JvmField
    var DSM_ROOT: String = Environment.getExternalStorageDirectory().path + "/dsm"

    /** HD tiles are stored as HD_ROOT/z/x/y.png, read by the local HD tile source. */
    @JvmField
    var HD_ROOT: String = Environment.getExternalStorageDirectory().path + "/xag/tiles/hd"

    /** Path of the HD tile service under the GIS base URL (XGisApi.config.baseUrl). */
    const val HD_TILE_PATH = "data/tile.shtml?act=dom"

    const val DSM_MIN_LEVEL = 20
    const val DSM_MAX_LEVEL = 20

    const val HD_MIN_LEVEL = 14
    const val HD_MAX_LEVEL = 20
}
