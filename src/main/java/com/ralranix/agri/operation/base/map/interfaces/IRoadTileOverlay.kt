/*
 * Marker subtype of IMapOverlay declaring no members of its own.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IRoadTileOverlay : IMapOverlay
