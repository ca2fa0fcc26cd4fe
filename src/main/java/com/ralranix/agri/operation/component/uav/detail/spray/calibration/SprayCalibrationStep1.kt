/*
 * Shows a first calibration step screen with a Next button that is enabled right away and calls
 * nextStep from StepFragment. The fragment registers with the event bus in onResume and
 * unregisters in onPause, so it can receive UIUpdateEvent only while resumed. Its handler has an
 * empty body.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.util.Bus
import org.greenrobot.eventbus.Subscribe

class SprayCalibrationStep1 : StepFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.spray_calibration_step1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is checked before enabling it, so the user can advance at once.
        requireView().findViewById<Button>(R.id.btn_next).isEnabled = true
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener { v: View? -> nextStep() }
    }

    override fun onResume() {
        super.onResume()
        // This is paired with the unregister in onPause; both must stay together so the bus never
        // holds a paused fragment.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {

    }
}
