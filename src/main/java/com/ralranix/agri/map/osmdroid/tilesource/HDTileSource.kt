package com.ralranix.agri.map.osmdroid.tilesource

/**
 * The high-definition imagery of the GIS service, fetched with the account's token. Its tiles are
 * cached under the name "HD", where HDLocalTileSource reads them offline.
 */
open class HDTileSource(private val token: String) : XYZTileSource(NAME, "hd/", ".jpg", 22) {
    override fun query(): String = if (token.isEmpty()) "" else "token=$token"

    companion object {
        const val NAME = "HD"
    }
}
