/*
 * Line colors for unsprayed and sprayed route segments.
 */
package com.ralranix.agri.prescription.util.stysle

import android.graphics.Color

open class PrescriptionWayRouterStyle {
    var unsprayLineColor = Color.GREEN
    var sprayLineColor = Color.YELLOW
}
