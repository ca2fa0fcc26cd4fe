package com.ralranix.agri.operation.component.uav.detail.xsense.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepFragment

/**
 * First step of the XSense calibration: the preparation notice. Start reports an action, on which
 * the host starts the calibration.
 */
class XSenseCalibrationStep1 : StepFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.uav_xsense_calibration_step1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_start).setOnClickListener {
            dispatchAction(ACTION_START)
        }
    }

    companion object {
        const val ACTION_START = 1001
    }
}
