/*
 * Global switches for the DSM tile layer and its stroke.
 */
package com.ralranix.agri.operation.base.map.osmdroid

object MapOption {
    var dsmTileStroke = false
    var dsmTile = false
}
