/*
 * On a prescription load failure, prints the stack trace, clears the overlay's prescription data,
 * hides the overlay and dismisses the loading dialog.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.prescription.map.PrescriptionTaskOverlay

class PrescriptionLoadErrorHandler(
    private val prescriptionTaskOverlay: PrescriptionTaskOverlay,
    private val loading: LoadingDialog
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
        prescriptionTaskOverlay.prescriptionData = null
        prescriptionTaskOverlay.setVisible(false)
        loading.dismiss()
    }
}
