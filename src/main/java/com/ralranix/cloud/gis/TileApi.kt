package com.ralranix.cloud.gis

/**
 * The map tile service; the tile layers fetch their tiles by URL, so no call of it is declared.
 */
interface TileApi
