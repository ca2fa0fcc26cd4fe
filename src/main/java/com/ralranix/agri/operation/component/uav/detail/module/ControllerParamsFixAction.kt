/*
 * On the yes click, packs the four default values into an 8-byte buffer and passes it to
 * module.fixControllerParams.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.operation.session.util.BufferConverter

class ControllerParamsFixAction(private val checker: ControllerParamsChecker) : (YesNoDialog) -> Unit {
    override fun invoke(it: YesNoDialog) {
        // Default controller parameters written back to the flight controller
        val converter = BufferConverter(8).apply {
            // The write order matches the checker's offsets 0, 2, 4 and 6.
            this.putU16(20000)
            this.putU16(2000)
            this.putU16(200)
            this.putU16(30)
        }
        checker.module.fixControllerParams(converter.buffer())
    }
}
