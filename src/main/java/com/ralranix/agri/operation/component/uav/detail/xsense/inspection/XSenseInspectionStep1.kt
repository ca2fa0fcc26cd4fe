/*
 * Shows the inspection's preparation notice from its layout. Tapping Next hands control to
 * StepFragment's nextStep. No action is dispatched to the host, unlike the calibration's first
 * step.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepFragment

/**
 * First step of the XSense inspection: the preparation notice; Next moves on to the inspection.
 */
class XSenseInspectionStep1 : StepFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.uav_xsense_inspection_step1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Moving on is left to StepFragment, which decides which step follows.
            nextStep()
        }
    }
}
