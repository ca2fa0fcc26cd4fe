/*
 * Bottom sheet for manually running a UAV spreader's roller motor and fan. On start it fetches the
 * motor flow range from the device, resets both selections and refreshes the two option rows.
 * Tapping a row opens a picker dialog. Each picked value is stored in a field, shown and saved to
 * shared preferences, and if that part's checkbox is ticked it is also sent as control data by a
 * background task that spaces sends at least 1000 ms apart. The checkboxes start or stop the test
 * through the operation object, and pausing stops the test and drops any queued send.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.ItemXSeekBarAdapter
import com.ralranix.agri.base.widget.XSeekBarAdapter
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.listener.OnValueChangedListener
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.component.uav.detail.spray.CommonOptionDialogV2
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IValueAdapter
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IntegerValueAdapter
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.SessionCallback
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadMode1ControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadScope
import com.ralranix.agri.operation.view.dialog.bottomsheet.InfoBottomSheetBase
import kotlin.math.max
import kotlin.math.min

class BottomSheetSpreadManualTest : InfoBottomSheetBase() {

    /**
     * Last chosen motor flow in g/min. It stays 0 until a pick or the scope reply sets it, and a
     * value of 0 disables the motor row.
     */
    private var mMotorFlowOption = 0
    /**
     * Last chosen fan speed in percent, reset to 0 whenever the scope reply arrives.
     */
    private var mFanRpmOption = 0

    companion object {
        private const val KEY_SPREAD_MANUAL_MOTOR_FLOW = "SPREAD_MANUAL_MOTOR_FLOW"
        private const val KEY_SPREAD_MANUAL_FAN_RPM = "SPREAD_MANUAL_FAN_RPM"
    }

    /**
     * Must be assigned before the sheet starts, since onStart, both pickers, setControlData and
     * onPause all read it.
     */
    lateinit var operation: SpreadCommandOperation

    override fun setContentView(): Int {
        return R.layout.operation_uav_detail_spread_manual_check
    }

    override fun getTitleRes(): Int {
        return R.string.main_uav_info_spray_btn_manualcheck
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initClick()
    }

    private fun initClick() {
        requireView().findViewById<TextSaoItem>(R.id.item_motor_option).setOnClickListener { showMotorRpmOption() }
        requireView().findViewById<TextSaoItem>(R.id.item_fan_option).setOnClickListener { showFanRpmOption() }
        // Toggling either box resends the current selections through updateManualTest, with 0 for
        // any part whose box is unticked.
        requireView().findViewById<CheckBox>(R.id.rb_roller).setOnClickListener {
            updateManualTest(mMotorFlowOption, mFanRpmOption)
        }
        requireView().findViewById<CheckBox>(R.id.rb_fan).setOnClickListener {
            updateManualTest(mMotorFlowOption, mFanRpmOption)
        }
    }

    private fun showMotorRpmOption() {
        // These bounds are filled in by the scope reply in updateMotorFlow.
        val minFlow = operation.uav.spreadData.motorFlowMin
        val maxFlow = operation.uav.spreadData.motorFlowMax
        val adapter = IntegerValueAdapter()
        adapter.setMin(minFlow)
        adapter.setMax(maxFlow)
        adapter.setStep(1)
        // Clamps the stored value into range before opening the picker. For example, with min 10,
        // max 50 and a stored 0, the picker opens at 10.
        adapter.setValue(max(min(maxFlow, mMotorFlowOption), minFlow))
        adapter.setValueFormatter(object : IValueAdapter.ValueFormatter<Int> {
            override fun formatValue(progress: Int, value: Int): String {
                return "$value"
            }
        })
        adapter.setOnValueChangedListener(object : OnValueChangedListener<Int?> {
            override fun onValueChangeCompleted(progress: Int, value: Int?) {
                value?.let {
                    // The new flow is sent at once only when the roller is ticked, and the fan
                    // speed goes with it only if the fan is ticked too, otherwise 0. The value is
                    // stored, shown and saved either way.
                    if (requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked){
                        setControlData(
                            it,
                            if (requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked)mFanRpmOption else 0
                        )
                    }
                    mMotorFlowOption = value
                    requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text = "$mMotorFlowOption g/min"
                    context?.let {
                        SPUtils.getInstance(it).put(KEY_SPREAD_MANUAL_MOTOR_FLOW, mMotorFlowOption)
                    }
                }
            }

        })
        val optionDialog = CommonOptionDialogV2()
        optionDialog.setTitle(Res.getString(R.string.operation_0228_3))
        optionDialog.setUnit("g/min")
        optionDialog.setAdapter(adapter)
        optionDialog.show(parentFragmentManager, "option_dialog")
    }

    private fun showFanRpmOption() {
        val list = ArrayList<Int>()
        // Builds the choices 0, then 21 through 100: i runs from 1 to 80, so i + 20 gives 21 up to
        // 100, for 81 entries in all.
        list.add(0)
        for (i in 1..80) {
            list.add(i + 20)
        }
        val arrayListOf: ArrayList<Int> = list
        val adapter = ItemXSeekBarAdapter(arrayListOf)
        adapter.setValue(mFanRpmOption)
        adapter.setValueFormatter(object : XSeekBarAdapter.ValueTextFormatter<Int> {
            override fun format(adapter: XSeekBarAdapter<Int>, progress: Int, value: Int): String {
                return "$value"
            }

        })
        adapter.setOnValueChangedListener(object : XSeekBarAdapter.OnValueChangedListener<Int> {
            override fun onValueChanged(adapter: XSeekBarAdapter<Int>, routeProgress: Int, value: Int) {
                Log.d("TAG", "routeProgress =$routeProgress,value =$value")
                // Mirrors the motor picker: the fan value is sent only when the fan box is ticked,
                // paired with the motor flow only if the roller is ticked.
                if (requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked){
                    setControlData(
                        if (requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked)mMotorFlowOption else 0,
                        value
                    )
                }
                mFanRpmOption = value
                requireView().findViewById<TextSaoItem>(R.id.item_fan_option).text = "$mFanRpmOption%"
                SPUtils.getInstance(requireContext()).put(KEY_SPREAD_MANUAL_FAN_RPM, mFanRpmOption)

            }

        })
        val optionDialog = CommonOptionDialogV3()
        optionDialog.setTitle(Res.getString(R.string.operation_0228_2))
        optionDialog.setUnit("%")
        optionDialog.adapter = adapter
        optionDialog.show(parentFragmentManager, "option_dialog")
    }

    /**
     * Turns the test on while either box is ticked and off when both are clear. An unticked part's
     * speed is sent as 0.
     */
    private fun updateManualTest(motorSpeed: Int, fanSpeed: Int) {
        val rollerChecked = requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked
        val fanChecked = requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked
        operation.manualTest(rollerChecked || fanChecked, if (rollerChecked) motorSpeed else 0, if (fanChecked) fanSpeed else 0)
    }

    /**
     * Time of the last completed send, read by setControlData to space sends. While it is 0, the
     * first send goes out without waiting.
     */
    private var startTime: Long = 0

    /**
     * Bumped on every setControlData call and on pause. Each task keeps its own number and sends
     * only if that number is still the latest, so values superseded during the wait are dropped.
     * It is volatile because the tasks read it off the main thread.
     */
    @Volatile
    private var latestRequest = 0

    private fun setControlData(motorSpeed: Int, fanSpeed: Int) {
        val request = ++latestRequest
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // Calls within 1000 ms of the last send wait for the window to end, and only the
                // most recent value is then sent, so the final choice always reaches the device.
                val wait = 1000 - (System.currentTimeMillis() - startTime)
                if (wait > 0) {
                    Thread.sleep(wait)
                }
                if (request != latestRequest) {
                    return false
                }
                // A missing session or endpoint throws inside the task, so nothing is sent and
                // startTime stays unchanged.
                val session = SessionManager.getLocalSession() ?: throw NullPointerException()
                val endPoint = operation.uav.localEndpoint ?: throw NullPointerException()
                val controlData = SpreadMode1ControlData()
                controlData.MotorRate = motorSpeed
                controlData.FanSpeed = fanSpeed
                session.call(CommandManager.SPREAD_COMMAND_V_1.setControlData(SetSpreadControlData(1, controlData)))
                    .setTo(endPoint)
                    .execute()

                // Set after the send, so the next call's wait counts from this moment. For
                // example, a call arriving 300 ms later sleeps 700 ms before sending.
                startTime = System.currentTimeMillis()

                return true
            }

        }.start()
    }

    override fun onPause() {
        super.onPause()
        // Invalidates any task still sleeping in setControlData, so it returns without sending
        // once the test has been stopped.
        latestRequest++
        operation.manualTest(false, 0, 0)

    }

    override fun onStart() {
        super.onStart()
        updateMotorFlow()
    }

    private fun updateMotorFlow() {
        val uav = operation.uav
        // Without a local session the range is not fetched and the current selections are kept.
        val session = SessionManager.getLocalSession() ?: return
        // Asks the device for its motor flow range, with up to 5 retries and a 500 ms timeout. A
        // failure is only printed.
        session.call(CommandManager.SPREAD_COMMAND_V_1.getScope()).setTo(uav.localEndpoint).retry(5)
            .timeout(500).enqueue(object : SessionCallback<SpreadScope.Result> {
                override fun onSuccess(call: ISessionCall<SpreadScope.Result>, data: IResp<SpreadScope.Result>) {
                    uav.spreadData.motorFlowMax = data.result!!.scopeMax
                    uav.spreadData.motorFlowMin = data.result!!.scopeMin
                    // A reply resets the motor flow to the new minimum and the fan to 0. The rows
                    // are refreshed only if the view still exists.
                    mMotorFlowOption = uav.spreadData.motorFlowMin
                    mFanRpmOption = 0
                    if (view != null) updateOptionValue()

                }
                override fun onFailure(call: ISessionCall<SpreadScope.Result>, e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    private fun updateOptionValue() {
        // A motor flow of 0 disables the motor row and shows a fixed string in place of a value.
        if (mMotorFlowOption == 0) {
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = false
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text = Res.getString(R.string.operation_0228_5)
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = true
            requireView().findViewById<TextSaoItem>(R.id.item_motor_option).text = "$mMotorFlowOption${getString(R.string.operation_0228_4)}"
        }
        requireView().findViewById<TextSaoItem>(R.id.item_fan_option).text = "$mFanRpmOption%"
    }
}
