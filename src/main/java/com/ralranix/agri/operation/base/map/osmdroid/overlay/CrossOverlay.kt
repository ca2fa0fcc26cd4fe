/*
 * Puts CrossHairMapOverlay behind the ICrossOverlay interface, adding no behaviour of its own.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.CrossHairMapOverlay
import com.ralranix.agri.operation.base.map.interfaces.ICrossOverlay

class CrossOverlay(map: IMap) : CrossHairMapOverlay(map), ICrossOverlay {
}
