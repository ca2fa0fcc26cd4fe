/*
 * Runs a spreader calibration screen and then saves a user-entered result. The start button puts
 * the layout into its running state and asks the operation to calibrate; progress callbacks
 * refresh the motor readouts, and success shows the end panel with an input field. Saving
 * validates that field, writes it into the granule config and sends the config; a failed send
 * restores the old values. The host must assign operation and granule before the view is used, and
 * register callbacks to learn when the screen should close.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadCalibrationV2

class SpreadCalibrationFragment: Fragment() {
    /**
     * Step codes passed to showStepUI, each choosing one of the three panels to show.
     */
    companion object{
        private const val STEP_PART = 1
        private const val STEP_END = 2
        private const val STEP_ERROR = 3
    }

    /**
     * Must be assigned before the fragment is destroyed, because onDestroy calls it
     * unconditionally.
     */
    lateinit var operation: SpreadCommandOperation
    lateinit var granule: SpreadCalibrationV2.GranuleConfig
    /**
     * Called on cancel, on ok, on a second press of start and after a successful save, so the host
     * can close the screen.
     */
    private var mListener: (() -> Unit)? = null
    /**
     * Receives the granule only after setGranuleConfig reports success.
     */
    private var mFinishListener: ((SpreadCalibrationV2.GranuleConfig) -> Unit)? = null

    /**
     * Never set back to false, so after the first start every later press of btn_start only
     * notifies the host.
     */
    private var isCalibrating = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.spread_calibration_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showStepUI(STEP_PART)
        initClickListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops calibration whether or not one was ever started.
        operation.stopCalibration()
    }

    /**
     * Exactly one panel is visible for a known step; any other value hides all three.
     */
    private fun showStepUI(step: Int) {
        requireView().findViewById<ConstraintLayout>(R.id.layout_part).visibility =
            if (step == STEP_PART) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.layout_end).visibility =
            if (step == STEP_END) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.layout_error).visibility =
            if (step == STEP_ERROR) View.VISIBLE else View.GONE
    }

    private fun initClickListener() {
        requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
            clickButton()
        }
        requireView().findViewById<TextView>(R.id.tv_open_detail).setOnClickListener {
            detailUI()
        }
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            save()
        }
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            mListener?.invoke()
        }
        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener {
            mListener?.invoke()
        }
    }

    /**
     * The second press does not stop calibration here; it hands control to the host, and the stop
     * happens in onDestroy.
     */
    private fun clickButton() {
        if (isCalibrating) {
            mListener?.invoke()
        } else {
            isCalibrating = true
            requireView().findViewById<TextView>(R.id.tv_message).text =
                Res.getString(R.string.operation_0228_17)
            requireView().findViewById<TextView>(R.id.tv_open_detail).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_start).text =
                Res.getString(R.string.common_btn_cancel)
            startCalibration()
        }
    }

    /**
     * The current visibility of tv_detail decides the direction of the toggle, and the link text
     * changes with it.
     */
    private fun detailUI() {
        val tvDetail: TextView = requireView().findViewById(R.id.tv_detail)
        val tvOpenDetail: TextView = requireView().findViewById(R.id.tv_open_detail)
        if (tvDetail.visibility == View.GONE) {
            tvDetail.visibility = View.VISIBLE
            tvOpenDetail.text = Res.getString(R.string.operation_0228_18)
        } else {
            tvDetail.visibility = View.GONE
            tvOpenDetail.text = Res.getString(R.string.operation_0228_19)
        }
    }

    private fun startCalibration() {
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.img_sowing_test3)

        // The first argument is passed as 0; each progress tick reads the UAV's live spread data
        // rather than data carried by the callback.
        operation.startCalibration(0, object : SpreadCommandOperation.OnCalibrationListener {

            override fun onProgress(time: Long) {
                val spreadData = operation.uav.spreadData
                requireView().findViewById<TextView>(R.id.tv_message).text =
                    Res.getString(R.string.operation_0228_20) + time
                // Current is divided by 1000 before formatting, so a raw 2345 becomes 2.345 before
                // FloatFormat.f1 formats it with the unit A.
                requireView().findViewById<TextView>(R.id.tv_detail).text =
                    Res.getString(R.string.operation_0228_22) + spreadData.motorRPM + " RPM" + "\n" +
                            Res.getString(R.string.operation_0228_23) + getMotorStateString(spreadData.motorSpeedStatus) + "\n\n" +
                            Res.getString(R.string.operation_0228_24) + FloatFormat.f1(spreadData.motorCurrent / 1000.0) + "A" + "\n" +
                            Res.getString(R.string.operation_0228_25) + getMotorStateString(spreadData.motorCurrentStatus)
            }

            override fun onSuccess() {
                KitUtil.speak(Res.getString(R.string.operation_0228_21))
                showStepUI(STEP_END)
            }

            override fun onError(msg: String?) {
                showError(msg!!)
            }
        })

    }

    private fun showError(errorMsg: String) {
        showStepUI(STEP_ERROR)
        requireView().findViewById<TextView>(R.id.tv_cause).text =
            Res.getString(R.string.operation_0228_29) + "\n" + errorMsg
    }

    private fun save() {
        // Checks run in order and the first failure sets the field error and returns without
        // sending. For example, " 150 " is trimmed to 150 and passes, "abc" fails to parse, "0"
        // fails the positive check and "25000" exceeds the 20000 limit.
        val enterNumber: Int
        try {
            enterNumber = requireView().findViewById<EditText>(R.id.et_enter).text.toString().trim { it <= ' ' }.toInt()
        } catch (e: Exception) {
            requireView().findViewById<EditText>(R.id.et_enter).error =
                Res.getString(R.string.operation_0228_26)
            return
        }
        if (enterNumber <= 0) {
            requireView().findViewById<EditText>(R.id.et_enter).error =
                Res.getString(R.string.operation_0228_27)
            return
        }
        if (enterNumber > 20000) {
            requireView().findViewById<EditText>(R.id.et_enter).error =
                Res.getString(R.string.operation_0228_28)
            return
        }

        // Slots 0 to 3 are saved before they are overwritten, so that onFail can restore them.
        val previousActual = (0..3).map { granule.actual[it] }
        // Slot 0 takes the entered number, slots 1 and 2 are cleared, and slot 3 takes the roller
        // number currently reported by the UAV.
        granule.actual[0] = enterNumber
        granule.actual[1] = 0
        granule.actual[2] = 0
        granule.actual[3] = operation.uav.spreadData.rollerNumber

        // Disabled while the send is pending to prevent duplicate sends; only onFail enables it
        // again.
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = false
        operation.setGranuleConfig(granule, object : SpreadCommandOperation.OnGranuleEditListener {
            // The finish listener gets the updated granule before mListener closes the screen.
            override fun onSucced() {
                mFinishListener?.invoke(granule)
                mListener?.invoke()
                KitUtil.showSuccessToast(Res.getString(R.string.operation_0228_338))
                KitUtil.speak(Res.getString(R.string.operation_0228_338))
            }

            override fun onFail(e: Throwable) {
                // Slots 0 to 3 are restored to the values they held before the send.
                for (i in 0..3) granule.actual[i] = previousActual[i]
                requireView().findViewById<Button>(R.id.btn_save).isEnabled = true
                KitUtil.showErrorToast(Res.getString(R.string.operation_0228_339))
                KitUtil.speak(Res.getString(R.string.operation_0228_339))

            }

        })
    }

    /**
     * Status 0 and 1 map to fixed labels; any other value is shown as hex, for example 5 passes
     * through HexString.valueOf into the unknown-value string.
     */
    private fun getMotorStateString(state: Int): String {
        return  when (state) {
            0 -> {
                Res.getString(R.string.operation_0228_30)
            }
            1 -> {
                Res.getString(R.string.operation_0228_31)
            }
            else -> {
                Res.getString(R.string.common_unknown_0x, HexString.valueOf(state))
            }
        }
    }

    fun setOnCalibrationCompleteListener(listener: ((SpreadCalibrationV2.GranuleConfig) -> Unit)?) {
        mFinishListener = listener
    }

    fun setOnCompleteListener(listener: (() -> Unit)?) {
        mListener = listener
    }
}
