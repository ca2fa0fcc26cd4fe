/*
 * Shows the second spray calibration step, where the user picks one channel from a checkbox group
 * and a motor speed from a bottom-sheet menu, and both picks are written straight into a
 * SprayCalibrationContext. The context must be set through setCalibrationContext before the view
 * is created, because onViewCreated reads it once to set up the RPM item. The next button stays
 * disabled until a checkbox is checked, and then it calls nextStep.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.component.uav.detail.spray.SprayCalibrationContext
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem

class SprayCalibrationStep2V2 : StepFragment() {

    /**
     * Created in initView from the inflated layout, so it stays null until onViewCreated runs.
     */
    private var checkboxGroup: CheckBoxGroup? = null
    /**
     * Set from outside, and both selections on this screen write into this object.
     */
    private var mCalibrationContext: SprayCalibrationContext? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spray_calibration_step2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it creates checkboxGroup, which initListener then
        // attaches to.
        initView(view)
        initListener()
    }

    private fun initView(view: View) {
        checkboxGroup = CheckBoxGroup(view)
        initCalibrationRPMSelector()
        // In debug builds the button label gets the current RPM added once, such as 6000, or 0
        // with no context, and later picks do not update it.
        if (AppConfig.isDebugMode()) {
            requireView().findViewById<Button>(R.id.btn_next)
                .text = Res.getString(R.string.operation_0228_327) + (getCalibrationContext()?.rpm ?: 0)
        }
    }

    private fun initListener() {
        // The button starts disabled, so nextStep cannot run before a channel is checked.
        requireView().findViewById<Button>(R.id.btn_next).isEnabled = false
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            nextStep()
        }
        checkboxGroup?.setOnSingleSelectChangedListener(object : CheckBoxGroup.OnSingleSelectChangedListener {
            override fun onSingleCheckChanged(index: Int, checked: Boolean) {
                // Channels are 1-based, so selected index 0 becomes channel 1, and a null index
                // also gives 1. The channel is written even on uncheck, while the button follows
                // checked.
                getCalibrationContext()?.channel = (checkboxGroup?.getSelectedIndex() ?: 0) + 1
                requireView().findViewById<Button>(R.id.btn_next).isEnabled = checked
            }
        })
    }

    fun getCalibrationContext(): SprayCalibrationContext? {
        return mCalibrationContext
    }

    fun setCalibrationContext(calibrationContext: SprayCalibrationContext) {
        mCalibrationContext = calibrationContext
    }

    private fun initCalibrationRPMSelector() {
        // With no context, the RPM item is left unset and is not made clickable.
        getCalibrationContext()?.let { calibrationContext ->
            requireView().findViewById<TextSaoItem>(R.id.item_rpm).setActionClickable(true)
            requireView().findViewById<TextSaoItem>(R.id.item_rpm)
                .setText("${calibrationContext.rpm}RPM")
            requireView().findViewById<TextSaoItem>(R.id.item_rpm).setOnClickAction {
                context?.also { context ->
                    BottomSheet.ofMenu(context).apply {
                        // Menu ids 1 through 8 map to 2000 through 16000 RPM, so id 3 gives 6000.
                        val convertRPM = { id: Int ->
                            id * 2000
                        }
                        for (id in 1..8) {
                            addItem(
                                TextBottomSheetItem(
                                    context,
                                    id,
                                    "${convertRPM(id)}RPM"
                                )
                            )
                        }
                        setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                            override fun onClick(item: BottomSheetItem) {
                                // The picked item's id goes back through the same lambda, so the
                                // stored rpm matches the label that was shown.
                                calibrationContext.rpm = convertRPM(item.id)
                                requireView().findViewById<TextSaoItem>(R.id.item_rpm)
                                    .setText("${calibrationContext.rpm}RPM")
                            }
                        })
                    }.show()
                }
            }
        }
    }

}
