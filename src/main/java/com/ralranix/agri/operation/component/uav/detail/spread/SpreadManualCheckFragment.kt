/*
 * Runs a manual spreader test from a screen with two option items and two checkboxes. The operator
 * picks a motor flow rate (g/min) and a fan speed (%) in seek-bar dialogs, and ticks the roller
 * and fan boxes to choose which parts run. On each resume it asks the device for the allowed flow
 * range, stores it in `operation.uav.spreadData` and resets both options. Checkbox clicks go
 * through `operation.manualTest`, and slider moves send throttled control commands on a background
 * task. Pausing stops the test with zero speeds.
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
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.sp.SPUtils
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.SessionCallback
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadMode1ControlData
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadScope

import java.util.ArrayList

class SpreadManualCheckFragment : BaseFragment() {
    companion object {
        private const val KEY_SPREAD_MANUAL_MOTOR_FLOW = "SPREAD_MANUAL_MOTOR_FLOW"
        private const val KEY_SPREAD_MANUAL_FAN_RPM = "SPREAD_MANUAL_FAN_RPM"
    }
    /**
     * Must be assigned before the fragment reaches `onResume`, because `updateMotorFlow` and
     * `onPause` read it without a check.
     */
    lateinit var operation: SpreadCommandOperation

    /**
     * Holds the selected flow. It is reset to the device's minimum after each successful range
     * query, and a value of 0 makes `updateOptionValue` disable the motor item.
     */
    private var mMotorFlowOption : Int = 0;
    /**
     * Is either 0 or one of 21..100, the values offered by `showFanRpmOption`. It is reset to 0
     * after each range query.
     */
    private var mFanRpmOption: Int = 0;
    override fun getLayoutId(): Int {
        return R.layout.operation_uav_detail_spread_manual_check
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextSaoItem>(R.id.item_motor_option).setOnClickListener {
            showMotorRpmOption()
        }
        requireView().findViewById<TextSaoItem>(R.id.item_fan_option).setOnClickListener {
            showFanRpmOption()
        }

       // Both boxes share one handler, which reads the current state of both boxes and not only
       // the one clicked.
       requireView().findViewById<CheckBox>(R.id.rb_roller).setOnClickListener { updateManualTest(mMotorFlowOption, mFanRpmOption) }
       requireView().findViewById<CheckBox>(R.id.rb_fan).setOnClickListener { updateManualTest(mMotorFlowOption, mFanRpmOption) }
    }

    /**
     *  施肥速率(g/min)
     */
    private fun showMotorRpmOption() {
        // These bounds come from `updateMotorFlow`. If min is greater than max, the option list
        // stays empty.
        val adultMin = operation.uav.spreadData.motorFlowMin
        val adultMax = operation.uav.spreadData.motorFlowMax
        val values1 = ArrayList<Int>().apply {
            if(adultMin <= adultMax) for (i in adultMin..adultMax) add(i)
        }
        val seekBarAdapter = ItemXSeekBarAdapter(values1).apply {
            // Clamps the stored option into the range. With min 10 and max 200, an option of 0
            // becomes 10 and an option of 500 becomes 200.
            value =Math.max(Math.min(adultMax,mMotorFlowOption),adultMin)
            valueFormatter = object : XSeekBarAdapter.ValueTextFormatter<Int> {
                override fun format(adapter: XSeekBarAdapter<Int>, progress: Int, value: Int): String {
                    return "$value"
                }
            }
            setOnValueChangedListener(object : XSeekBarAdapter.OnValueChangedListener<Int> {
                override fun onValueChanged(adapter: XSeekBarAdapter<Int>, progress: Int, value: Int) {
                    // A command is sent only while the roller box is checked. The fan value goes
                    // along only if the fan box is checked too; otherwise it is 0.
                    if(requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked){
                        setControlData(value,if(requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked) mFanRpmOption else 0)
                    }
                    mMotorFlowOption = value
                    requireView().findViewById<TextSaoItem>(R.id.item_motor_option)?.text = mMotorFlowOption.toString() + " g/min"
                    context?.let {
                        SPUtils.getInstance(it).put(KEY_SPREAD_MANUAL_MOTOR_FLOW, mMotorFlowOption)
                    }

                }

            })
        }
        val dialog = CommonOptionDialogV3().apply {
            setTitle(Res.getString(R.string.operation_spread_seeding_rate))
            setUnit("g/min")
            adapter = seekBarAdapter
        }
        dialog.show(parentFragmentManager, "option_dialog")
    }

    /**
     *  风机转速(%)
     */
    private fun showFanRpmOption() {
        // Builds 81 entries: 0, then 21..100 (i=1 gives 21, i=80 gives 100). Speeds 1–20 cannot be
        // chosen.
        val values1 = ArrayList<Int>().apply {
            add(0)
            for (i in 1..80) add(i + 20)
        }
        val seekBarAdapter = ItemXSeekBarAdapter(values1).apply {
            value = mFanRpmOption
            valueFormatter = object : XSeekBarAdapter.ValueTextFormatter<Int> {
                override fun format(adapter: XSeekBarAdapter<Int>, progress: Int, value: Int): String {
                    return "$value"
                }
            }
            setOnValueChangedListener(object : XSeekBarAdapter.OnValueChangedListener<Int> {
                override fun onValueChanged(adapter: XSeekBarAdapter<Int>, progress: Int, value: Int) {
                    Log.d("TAG", "routeProgress =$progress,value =$value")
                    // Mirrors the motor listener: this sends only while the fan box is checked,
                    // and the motor flow is forced to 0 unless the roller box is checked.
                    if(requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked){
                        setControlData(if(requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked)  { mMotorFlowOption }else{0},value)
                    }
                    mFanRpmOption = value

                    requireView().findViewById<TextSaoItem>(R.id.item_fan_option)?.text = mFanRpmOption.toString() + "%"
                    SPUtils.getInstance(context!!).put(KEY_SPREAD_MANUAL_FAN_RPM, mFanRpmOption)
                }

            })
        }
        val dialog = CommonOptionDialogV3().apply {
            setTitle(Res.getString(R.string.operation_0228_2))
            setUnit("%")
            adapter = seekBarAdapter
        }
        dialog.show(parentFragmentManager, "option_dialog")
    }
    /**
     * Unchecked parts are sent as 0, and the test flag is on if either box is checked. With only
     * the roller checked and options 50/60, this calls manualTest(true, 50, 0). With neither box
     * checked, it calls manualTest(false, 0, 0).
     */
    private fun updateManualTest(motorSpeed:Int,fanSpeed:Int){
      var test: Boolean

      if(requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked || requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked){
          test   = true
      }else{
          test   = false
      }
      var  motorSpeed1 = if(requireView().findViewById<CheckBox>(R.id.rb_roller).isChecked){
          motorSpeed
      }else{
          0
      }
      var fanSpeed1 = if(requireView().findViewById<CheckBox>(R.id.rb_fan).isChecked){
          fanSpeed
      }else{
          0
      }
      operation.manualTest(test,motorSpeed1,fanSpeed1)

    }
    /**
     * Time of the last sent control command. It starts at 0, so the first command always passes
     * the throttle check.
     */
    private var startTime = 0L
    private fun setControlData(motorSpeed:Int,fanSpeed:Int){
        object: SimpleTask<Boolean>(){
            override fun run(): Boolean {
                // Throttle control commands to at most one per second
                if(System.currentTimeMillis() - startTime < 1000) return false
                // A missing session or endpoint ends the task with an exception instead of a false
                // result.
                val session = SessionManager.getLocalSession() ?: throw NullPointerException()
                val endPointer = operation.uav.localEndpoint ?: throw NullPointerException()

                val data = SpreadMode1ControlData().apply {
                    MotorRate=motorSpeed
                    FanSpeed = fanSpeed
                }
                session.call(CommandManager.SPREAD_COMMAND_V_1.setControlData(
                    SetSpreadControlData(1, data)
                )).setTo(endPointer).execute()
                // The stamp is taken after `execute` returns, so the one-second window is measured
                // from the end of the send.
                startTime =  System.currentTimeMillis()
                return true
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // The range is fetched again on every resume, which also resets the chosen values.
        updateMotorFlow()
    }

    override fun onPause() {
        super.onPause()
        // Stops the test with zero speeds but leaves both checkboxes as they were.
        operation.manualTest(false,0,0)

    }

    /**
     * Returns silently when there is no local session. Otherwise the query is retried up to 5
     * times with a 500 ms timeout per attempt.
     */
    private fun updateMotorFlow(){
        val uav = operation.uav
        (SessionManager.getLocalSession() ?: return).call(CommandManager.SPREAD_COMMAND_V_1.getScope())
            .setTo(uav.localEndpoint)
            .retry(5)
            .timeout(500)
            .enqueue(object : SessionCallback<SpreadScope.Result> {
                override fun onSuccess(call: ISessionCall<SpreadScope.Result>, data: IResp<SpreadScope.Result>) {
                    // A null result throws here, and the options are then not updated.
                    uav.spreadData.motorFlowMax = data.result!!.scopeMax
                    uav.spreadData.motorFlowMin = data.result!!.scopeMin
                    // The flow defaults to the device's minimum. A minimum of 0 therefore shows
                    // the motor item as unavailable.
                    mMotorFlowOption=uav.spreadData.motorFlowMin
                    mFanRpmOption=0
                    updateOptionValue()
                }

                override fun onFailure(call: ISessionCall<SpreadScope.Result>, e: Throwable) {
                    e.printStackTrace()
                }
            })
    }
    private fun updateOptionValue(){
        // The callback may arrive off the main thread, so view updates go through `safeUI`.
        safeUI {
            // The motor item is disabled only when the selected flow is 0. Any other value
            // re-enables it and shows the flow with its unit string.
            if(mMotorFlowOption==0){
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = false
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option)?.text = Res.getString(R.string.operation_0228_5)
            }else{
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option).isEnabled = true
                requireView().findViewById<TextSaoItem>(R.id.item_motor_option)?.text = mMotorFlowOption.toString() + Res.getString(R.string.operation_0228_4)
            }

            // The fan text is always refreshed, and after a range query it shows 0%.
            requireView().findViewById<TextSaoItem>(R.id.item_fan_option)?.text = mFanRpmOption.toString()+ "%"
        }
    }

}
