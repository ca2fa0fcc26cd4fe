/*
 * Shows the first step of the 2019 calibration flow. A Next button advances the wizard. While the
 * fragment is resumed, each UIUpdateEvent rewrites an instruction text and the uav's spray
 * capacity. The parent dialog sets calibrationContext before showing the fragment, and the handler
 * reads the uav from it. Registering on the bus in onResume and unregistering in onPause limits
 * updates to the period when the screen is visible.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.component.uav.detail.spray.SprayCalibrationContext
import com.dorravia.support.unit.VolumeUnits
import org.greenrobot.eventbus.Subscribe

class SprayCalibrationStep1V2019 : StepFragment() {

    /**
     * This stays null until the parent assigns it, and events that arrive while it is null are
     * ignored.
     */
    var calibrationContext: SprayCalibrationContext? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.spray_calibration_step1_2019, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btn_next).isEnabled = true
        requireView().findViewById<Button>(R.id.btn_next)
            .setOnClickListener { nextStep() }
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Stops handling when the fragment is not attached to its host.
        if (!isAdded) {
            return
        }

        // A missing context or uav returns silently, leaving the texts as they were inflated.
        val context = calibrationContext ?: return

        val uav = context.uav ?: return

        val message = requireView().findViewById<TextView>(R.id.tv_message)
        // This same text is written again on every event.
        message.text=Res.getString(R.string.operation_spray_calibration_2020)
        val capacityText = requireView().findViewById<TextView>(R.id.tv_capacity)
        // The capacity is printed in its default string form, followed directly by the ML unit
        // symbol with no space in between.
        capacityText.text = "${uav.sprayData.capacity}${VolumeUnits.ML.symbol}"
    }

}
