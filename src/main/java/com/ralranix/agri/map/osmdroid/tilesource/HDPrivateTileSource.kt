package com.ralranix.agri.map.osmdroid.tilesource

/**
 * The HD imagery that the user's own recognition tasks were made from.
 */
class HDPrivateTileSource(private val userGuid: String) : XYZTileSource("HDPrivate-$userGuid", "private/", ".jpg", 22) {
    override fun query(): String = "user=$userGuid"
}
