/*
 * Checks an 8-byte controller parameter block against fixed expected values. On any mismatch it
 * asks the user whether to write the defaults back through ControllerParamsFixAction.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.session.util.BitConvert

class ControllerParamsChecker(val module: DetailFragmentModule) : (ByteArray) -> Unit {
    override fun invoke(it: ByteArray) {
        // Any exception from decoding or from showing the dialog is swallowed, so no prompt
        // appears.
        try {
            val tldp = BitConvert.toU16(it, 0)
            val rcldp = BitConvert.toS16(it, 2)
            val sphm = BitConvert.toS16(it, 4)
            val ghm = BitConvert.toS16(it, 6)

            // Expected values are unsigned 20000 at offset 0, then signed 2000, 200 and 30; a
            // value that fails to decode counts as a mismatch.
            if (
                tldp == null || tldp != 20000 ||
                rcldp == null || rcldp != 2000 ||
                sphm == null || sphm != 200 ||
                ghm == null || ghm != 30
            ) {
                Dialogs
                    .warningYesNo(Res.getString(R.string.operation_module_fix_controller_params_message))
                    .setYesText(Res.getString(R.string.operation_module_fix_controller_params_btn_fix))
                    .setNoText(Res.getString(R.string.common_btn_cancel))
                    .setOnYesClick(ControllerParamsFixAction(this))
                    .show(module.parentFragmentManager)
            }
        } catch (e: Exception) {
        }
    }
}
