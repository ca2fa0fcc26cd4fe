/*
 * Gives the same second calibration step as the other variant: a channel checkbox group and an RPM
 * bottom sheet both write into a SprayCalibrationContext, which must be set before onViewCreated,
 * and the next button is enabled only while a checkbox is checked. It also holds two private
 * lookups that map a spray unit index to a fixed integer per flow rate, falling back to a default
 * for any index they do not list.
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

class SprayCalibrationStep2V2019 : StepFragment() {

    /**
     * Stays null until initView builds it from the inflated view.
     */
    private var checkboxGroup: CheckBoxGroup? = null
    /**
     * Must be supplied through setCalibrationContext before the view exists, or the RPM selector
     * is skipped.
     */
    private var mCalibrationContext: SprayCalibrationContext? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.spray_calibration_step2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters because initListener needs the checkbox group that initView creates.
        initView(view)
        initListener()
    }

    private fun initView(view: View) {
        checkboxGroup = CheckBoxGroup(view)
        initCalibrationRPMSelector()
        // The debug label shows the RPM as it was at view creation, or 0 when no context is set.
        if (AppConfig.isDebugMode()) {
            requireView().findViewById<Button>(R.id.btn_next)
                .text = Res.getString(R.string.operation_0228_327) + (getCalibrationContext()?.rpm ?: 0)
        }
    }

    private fun initListener() {
        // The button is disabled at first and turns on only through the checkbox callback below.
        requireView().findViewById<Button>(R.id.btn_next).isEnabled = false
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            nextStep()
        }
        checkboxGroup?.setOnSingleSelectChangedListener(object : CheckBoxGroup.OnSingleSelectChangedListener {
            override fun onSingleCheckChanged(index: Int, checked: Boolean) {
                // Index 0 is stored as channel 1, and a missing index also falls back to channel
                // 1. The value is written whether the box was checked or unchecked.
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
        // When the context is null, this whole setup is skipped and the RPM item keeps its layout
        // defaults.
        getCalibrationContext()?.let { calibrationContext ->
            requireView().findViewById<TextSaoItem>(R.id.item_rpm).setActionClickable(true)
            requireView().findViewById<TextSaoItem>(R.id.item_rpm)
                .setText("${calibrationContext.rpm}RPM")
            requireView().findViewById<TextSaoItem>(R.id.item_rpm).setOnClickAction {
                context?.also { context ->
                    BottomSheet.ofMenu(context).apply {
                        // Each menu id from 1 to 8 is multiplied by 2000, so the sheet offers 2000
                        // up to 16000 RPM.
                        val convertRPM = { id: Int ->
                            id * 2000
                        }
                        for (id in 1..8) {
                            addItem(TextBottomSheetItem(context, id, "${convertRPM(id)}RPM"))
                        }
                        setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                            override fun onClick(item: BottomSheetItem) {
                                // The context changes here and the RPM item's text is rewritten
                                // after a pick.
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

    /**
     * Indices 0 and 3 give 7400, index 1 gives 7500, and any other index, including 2 and
     * negatives, falls through to 7000.
     */
    private fun get300mLPerMin(sprayUnitIndex: Int): Int {
        return when (sprayUnitIndex) {
            0 -> 7400
            1 -> 7500
            3 -> 7400
            else -> 7000
        }
    }

    /**
     * Only indices 0, 1 and 2 have their own values here, so index 3 or any other index gives
     * 9000, unlike the 300 mL table where 3 is special.
     */
    private fun get400mLPerMin(sprayUnitIndex: Int): Int {
        return when (sprayUnitIndex) {
            0 -> 9500
            1 -> 8800
            2 -> 9700
            else -> 9000
        }
    }

}
