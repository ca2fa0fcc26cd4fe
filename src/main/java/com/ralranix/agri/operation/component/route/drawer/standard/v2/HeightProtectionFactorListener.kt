/*
 * Slider listener that stores each committed value as heightProtectionFactor on the dialog's
 * option and then notifies the dialog's listener with (0, null); values during a drag are ignored,
 * and labels use FloatFormat.f1.
 */
package com.ralranix.agri.operation.component.route.drawer.standard.v2

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.view.SeekBarAdvancedView

class HeightProtectionFactorListener internal constructor(
    val assembly: StandardRouteOptionDialogFlight
) : SeekBarAdvancedView.OnSeekBarAdvancedListener {

    override fun onValueChanged(value: Double) {
        assembly.option.heightProtectionFactor = value
        assembly.listener?.onValueChangeCompleted(0, null)
    }

    override fun onValueChanging(value: Double) {

    }

    override fun onTextFormat(value: Double): String {
        return FloatFormat.f1(value)
    }
}
