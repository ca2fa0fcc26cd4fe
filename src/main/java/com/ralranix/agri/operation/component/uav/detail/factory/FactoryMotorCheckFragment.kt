/*
 * Runs a timed factory check of a UAV's motor speeds and reports whether the motors turn evenly.
 * Pressing the check button starts a background MotorCheckTask. The task polls the flight
 * controller's power-system status about every 300 ms for CHECK_SECONDS and keeps each sample that
 * differs from the one before it. When time runs out, it computes each motor's average RPM, the
 * overall average and the gap between the fastest and slowest motor, and returns these in a
 * Result. The success callback colours each figure against two fixed thresholds and writes a
 * verdict. Pressing the button again, or the fragment stopping, sets the flag that ends the
 * sampling loop.
 */
package com.ralranix.agri.operation.component.uav.detail.factory

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayInspectionDataResult
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import java.util.ArrayList
import java.util.Arrays

public class FactoryMotorCheckFragment : BaseFullWindowDialogFragment() {
        
    
    /**
     * Current sampling task, replaced on each start. The button and onStop check it to decide
     * whether there is a run to cancel.
     */
    private var mTask : MotorCheckTask? = null

    /**
     * Target drone, copied into the task at start. Its localEndpoint addresses every status
     * request, and a null uav passes a null endpoint to setTo.
     */
    var uav : Uav? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        setContentView(inflater, R.layout.main_uav_info_factory_motorcheck)

        // With this off, back or an outside touch does not dismiss the dialog, so a check can only
        // be stopped through the button or onStop.
        setCancelable(false)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    public override fun onResume() {
        super.onResume()
        // On each resume the status line is first filled from a fresh default
        // SprayInspectionDataResult through update and then cleared, so it ends blank.
        val date = SprayInspectionDataResult()
        update(date)
        val temp = requireView().findViewById<TextView>(R.id.tv_status)
        temp.setText("")
    }

    /**
     * Maps the result's numeric Status to display text through OperationRes and writes it to the
     * status line.
     */
    private fun update(result: SprayInspectionDataResult) {
        val tv_status = requireView().findViewById<TextView>(R.id.tv_status)


        tv_status.text = OperationRes.getSprayTestStatusString(result.Status.toInt())

    }


    /**
     * Largest allowed gap between the highest and lowest per-motor average RPM. A larger gap shows
     * red and fails the verdict.
     */
    private val MAX_DIFF_RPM_THRESHOLD = 380L
    /**
     * Largest allowed deviation of one motor's average from the overall average, compared as an
     * absolute value.
     */
    private val AVG_RPM_THRESHOLD = 190L

    public override fun onStop() {
        super.onStop()
        // Stopping the fragment cancels a running check, so polling does not continue behind a
        // hidden dialog.
        stopCheck()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView has to run before any result arrives, because the success handler reads the
        // cached per-motor views.
        initView()
        initListener()
    }

    /**
     * Per-motor views at indices 0 to 3 for M1 to M4. initView fills exactly four slots, so
     * MOTOR_UNITS and the layout ids must change together.
     */
    private val tv_unit_pwm_avg = arrayOfNulls<TextView>(MOTOR_UNITS)
    private val tv_unit_pwm_avg_diff = arrayOfNulls<TextView>(MOTOR_UNITS)

    private fun initView() {
        tv_unit_pwm_avg[0] = requireView().findViewById<TextView>(R.id.tv_m1_pwm_avg)
        tv_unit_pwm_avg[1] = requireView().findViewById<TextView>(R.id.tv_m2_pwm_avg)
        tv_unit_pwm_avg[2] = requireView().findViewById<TextView>(R.id.tv_m3_pwm_avg)
        tv_unit_pwm_avg[3] = requireView().findViewById<TextView>(R.id.tv_m4_pwm_avg)

        tv_unit_pwm_avg_diff[0] = requireView().findViewById<TextView>(R.id.tv_m1_pwm_avg_diff)
        tv_unit_pwm_avg_diff[1] = requireView().findViewById<TextView>(R.id.tv_m2_pwm_avg_diff)
        tv_unit_pwm_avg_diff[2] = requireView().findViewById<TextView>(R.id.tv_m3_pwm_avg_diff)
        tv_unit_pwm_avg_diff[3] = requireView().findViewById<TextView>(R.id.tv_m4_pwm_avg_diff)

    }

    private fun initListener() {
        requireView().findViewById<Button>(R.id.btn_check).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // The single button toggles. While a task reports running, a press cancels it.
                // Otherwise a press starts a new run. Once a cancel is requested, isRunning
                // already returns false, so the next press starts over.
                if (mTask != null && mTask!!.isRunning()) {
                    stopCheck()
                } else {
                    startCheck()
                }
            }
        })
    }

    private fun startCheck() {
        // A still-running earlier task is asked to stop before a new one replaces it.
        stopCheck()
        mTask = MotorCheckTask()
        if (mTask != null) {
            mTask!!.uav = uav
        }
        if (mTask != null) {
            mTask!!.checkSeconds = FactoryMotorCheckFragment.Companion.CHECK_SECONDS
        }
        if (mTask != null) {
            mTask!!.motorUnits = FactoryMotorCheckFragment.Companion.MOTOR_UNITS
        }
        if (mTask != null) {
            // Handlers are chained and start() is called last, so every callback is attached
            // before sampling is started.
            mTask!!.onProgress(object : AbstractProgressTask.Action<Long> {
                public override fun call(t: Long) {
                    val temp = requireView().findViewById<TextView>(R.id.tv_status)
                    // Shows the remaining whole seconds that the task publishes once per loop
                    // pass.
                    temp.setText("正在采样，" + t + "秒后结束")
                }
            })?.onSuccess(object : AbstractProgressTask.Action<MotorCheckTask.Result> {
                public override fun call(t: MotorCheckTask.Result) {
                    // Callbacks can arrive after the dialog is detached. Without this check,
                    // requireView would throw.
                    if (!isAdded()) {
                        return
                    }
                    Log.d("DEBUG", "SUCCESS")
                    // Only a completed run fills the result panel. The other statuses just show
                    // the cancel text and blank the verdict.
                    if (t.status == MotorCheckTask.Result.Companion.STATUS_COMPLETED) {
                        var temp = requireView().findViewById<TextView>(R.id.tv_status)
                        temp.setText("检测完毕")
                        var temp1 = requireView().findViewById<TextView>(R.id.tv_sample_count)
                        // Count of kept records, after consecutive duplicates were dropped.
                        temp1.setText(t.records.size.toString())
                        var temp2 = requireView().findViewById<LinearLayout>(R.id.ly_result)
                        temp2.visibility = View.VISIBLE
                        // Indices of motors whose average strays past AVG_RPM_THRESHOLD.
                        val fastIds: MutableList<Int> = ArrayList<Int>()
                        for (i in 0 until FactoryMotorCheckFragment.Companion.MOTOR_UNITS) {
                            if (tv_unit_pwm_avg[i] != null) {
                                tv_unit_pwm_avg[i]!!.text = t.unitAvgRPM[i].toString()
                            }
                            if (tv_unit_pwm_avg_diff[i] != null) {
                                tv_unit_pwm_avg_diff[i]!!.text = (t.unitAvgRPM[i] - t.avgRPM).toString()
                            }
                            // Example: unit averages of 5000, 5200, 4900 and 5100 give an overall
                            // average of 5050. The differences are -50, 150, -150 and 50, none
                            // above 190 in absolute value, so all four show green and fastIds
                            // stays empty.
                            if (Math.abs(t.unitAvgRPM[i] - t.avgRPM) > AVG_RPM_THRESHOLD) {
                                if (tv_unit_pwm_avg_diff[i] != null) {
                                    tv_unit_pwm_avg_diff[i]!!.setTextColor(OperationRes.getColor(R.color.operation_color_red))
                                }
                                fastIds.add(i)
                            } else {
                                if (tv_unit_pwm_avg_diff[i] != null) {
                                    tv_unit_pwm_avg_diff[i]!!.setTextColor(OperationRes.getColor(R.color.operation_color_green))
                                }
                            }
                        }

                        temp = requireView().findViewById<TextView>(R.id.tv_rpm_avg)
                        temp.text = t.avgRPM.toString()

                        temp = requireView().findViewById<TextView>(R.id.tv_max_diff_rpm)
                        temp.text = t.maxDiffRPM.toString()

                        // For the same averages the gap is 5200 - 4900 = 300. That is not above
                        // 380, so it shows green.
                        if (t.maxDiffRPM > MAX_DIFF_RPM_THRESHOLD) {
                            requireView().findViewById<TextView>(R.id.tv_max_diff_rpm).setTextColor(OperationRes.getColor(R.color.operation_color_red))

                        } else {
                            requireView().findViewById<TextView>(R.id.tv_max_diff_rpm).setTextColor(OperationRes.getColor(R.color.operation_color_green))
                        }

                        // Builds 1-based labels from maxDiffRPMUnits, which holds the slowest
                        // index and then the fastest. For the example, [2, 1] becomes "M3,M2".
                        // Equal averages give "M1,M1".
                        val builder = StringBuilder()
                        for (i in t.maxDiffRPMUnits.indices) {
                            builder.append("M" + (t.maxDiffRPMUnits[i] + 1))
                            if (i != t.maxDiffRPMUnits.size - 1) {
                                builder.append(",")
                            }
                        }
                        temp = requireView().findViewById(R.id.tv_max_diff_units)
                        temp.text = (builder.toString())

                        // The verdict is decided in this order. Fewer than 30 kept samples takes
                        // precedence over everything else. Next, any strayed motor or a gap above
                        // threshold fails. Otherwise the check passes.
                        if (t.records.size < 30) {
                            requireView().findViewById<TextView>(R.id.tv_result).setTextColor(OperationRes.getColor(R.color.operation_color_red))
                            temp = requireView().findViewById<TextView>(R.id.tv_result)
                            temp.text = "采样数量不足，请重新检测"
                        } else if (fastIds.size > 0 || t.maxDiffRPM > MAX_DIFF_RPM_THRESHOLD) {
                            requireView().findViewById<TextView>(R.id.tv_result).setTextColor(OperationRes.getColor(R.color.operation_color_red))
                            temp = requireView().findViewById<TextView>(R.id.tv_result)
                            temp.text = "未达标"
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_result).setTextColor(OperationRes.getColor(R.color.operation_color_green))
                            temp = requireView().findViewById<TextView>(R.id.tv_result)
                            temp.text = "正常"
                        }
                    } else if (t.status == MotorCheckTask.Result.Companion.STATUS_CANCELLED) {
                        val temp = requireView().findViewById<TextView>(R.id.tv_status)
                        temp.setText("取消检测")
                        requireView().findViewById<TextView>(R.id.tv_result).setText("")
                    } else {
                        val temp = requireView().findViewById<TextView>(R.id.tv_status)
                        temp.setText("取消检测")
                        requireView().findViewById<TextView>(R.id.tv_result).setText("")
                    }
                    // Restores the button's start state after every status branch.
                    onSamplingStopped()
                }
            })?.onError(object : AbstractProgressTask.Action<Throwable> {
                public override fun call(t: Throwable) {
                    if (!isAdded()) {
                        return
                    }
                    Log.d("DEBUG", "ERROR")
                    val temp = requireView().findViewById<TextView>(R.id.tv_status)
                    temp.setText("采样失败")
                    // Appends the exception message to the verdict. A null message is appended as
                    // the text "null".
                    requireView().findViewById<TextView>(R.id.tv_result).setText("出现异常" + t.message)
                    onSamplingStopped()
                }
            })?.onCancelled(object : AbstractProgressTask.Action<Void?> {
                public override fun call(t: Void?) {
                    if (!isAdded()) {
                        return
                    }
                    val temp = requireView().findViewById<TextView>(R.id.tv_status)
                    temp.setText("取消检测")
                    requireView().findViewById<TextView>(R.id.tv_result).setText("")
                    onSamplingStopped()
                }
            })?.start()
        }
        // Runs right after start is requested. It resets the button and status text and hides the
        // previous result panel.
        onSamplingStarted()
    }

    /**
     * Cancels only a task that still reports running. A finished, cancelled or absent task is left
     * alone.
     */
    private fun stopCheck() {
        if (mTask != null && mTask!!.isRunning()) {
            mTask!!.cancel()
        }
    }

    private fun onSamplingStopped() {
        safeUI {
            val temp = requireView().findViewById<Button>(R.id.btn_check)
            temp.setText("开始采样检测")
            requireView().findViewById<Button>(R.id.btn_check).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_op_resume_task, 0, 0)
            Log.d("DEBUG", "onSamplingStopped")
        }
    }

    /**
     * Shows the stop label and pause icon and sets the preparing status. It hides the result panel
     * with INVISIBLE, which keeps the panel's space in the layout.
     */
    private fun onSamplingStarted() {
        safeUI {
            var temp: TextView = requireView().findViewById<Button>(R.id.btn_check)
            temp.setText("终止采样检测")
            requireView().findViewById<Button>(R.id.btn_check).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_op_pause_grey, 0, 0)
            temp = requireView().findViewById<TextView>(R.id.tv_status)
            temp.setText("准备采样")
            var temp1 = requireView().findViewById<LinearLayout>(R.id.ly_result)
            temp1.visibility = View.INVISIBLE
            Log.d("DEBUG", "onSamplingStarted")
        }
    }
    
    /**
     * Background sampler whose run() performs the whole poll-then-average cycle and returns a
     * Result. The fragment only sets uav, checkSeconds and motorUnits before start.
     */
    private class MotorCheckTask : AbstractProgressTask<Long, MotorCheckTask.Result>() {
        var uav: Uav? = null

        var motorUnits = MOTOR_UNITS

        var checkSeconds = CHECK_SECONDS

        /**
         * running is set only inside run(). cancelled is set by onCancelled and never cleared, so
         * each task object serves a single run.
         */
        private var running = false
        private var cancelled = false

        override fun isRunning(): Boolean {
            return running && !cancelled
        }

        @Throws(Exception::class)
        override fun run(): Result {
            val motorUnits = motorUnits
            // With CHECK_SECONDS at 30, this gives a 30000 ms sampling window.
            val millis = checkSeconds * 1000

            val result = Result(motorUnits)
            result.status = Result.STATUS_SAMPLING
            running = true
            try {
            val startTime: Long = System.currentTimeMillis()
            
            // With no local session, run() throws before any sampling begins.
            val session = SessionManager.getLocalSession()
                ?:throw  NullPointerException("session is null")
            while (true) {
                val passageTime: Long = System.currentTimeMillis() - startTime
                // Checked at the top of every pass, so a cancel takes effect after at most one
                // request and one 300 ms sleep.
                if (passageTime >= millis || cancelled) {
                    break
                }
                try {
                    val command = CommandManager.fcCommand.powerSystemStatus
                    val call = session.call(command)
                    // One request per pass with retry(0), so a failed reply costs only that
                    // sample.
                    val powerSystemStatusResult = call.setTo(uav?.localEndpoint).retry(0).execute().getResult()

                    val speeds = powerSystemStatusResult?.speed
                    Log.d("DEBUG", "motor rpm=" + Arrays.toString(speeds))

                    val record = MotorCheckRecord(motorUnits)
                    // Copies the first motorUnits speeds. A null or shorter speed array throws
                    // here, and the catch below drops that pass and logs it as a timeout.
                    System.arraycopy(speeds, 0, record.RPMs, 0, motorUnits)

                    // Only consecutive duplicates are removed: a sample equal to the last kept one
                    // is discarded, so an unchanged reply is not counted twice.
                    if (result.records.size == 0) {
                        result.records.add(record)
                    } else {
                        val lastRecord = result.records[result.records.size - 1]

                        // Skip a sample identical to the previous one
                        var same = true
                        for (i in 0 until motorUnits) {
                            if (record.RPMs[i] != lastRecord.RPMs[i]) {
                                same = false
                                break
                            }
                        }
                        if (same) {
                            Log.d("DEBUG", "抛弃")
                        } else {
                            result.records.add(record)
                        }
                    }

                } catch (tex: Exception) {
                    Log.d("DEBUG", "get powersystem data timeout")
                }

                // Remaining time in whole seconds, truncated: with 12500 ms elapsed of 30000 ms,
                // it publishes 17.
                publishProgress((millis - (System.currentTimeMillis() - startTime)) / 1000)

                try {
                    // Paces polling. Because each request adds its own time, 30 s yields at most
                    // about 100 samples. An interrupt ends the loop, which then proceeds as a
                    // normal finish.
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    break
                }
            }
            // A cancelled run keeps zero averages and is returned, not thrown, with status
            // CANCELLED.
            if (cancelled) {
                result.status = Result.STATUS_CANCELLED
            } else {
                val unitSum = LongArray(result.motorUnits)
                // The divisor is at least 1, so zero kept samples give all-zero averages instead
                // of a division by zero.
                val size = maxOf(1, result.records.size)
                
                for (i in 0 until result.records.size) {
                    val RPMs = result.records[i].RPMs
                    for (j in 0 until result.motorUnits) {
                        unitSum[j] += RPMs[j].toLong()
                    }
                }
                var allSum = 0L
                for (i in 0 until result.motorUnits) {
                    // Integer division truncates: a sum of 50005 over 10 samples gives 5000.
                    result.unitAvgRPM[i] = unitSum[i] / size
                    allSum += unitSum[i]
                }
                // Divides the total by samples times the companion MOTOR_UNITS. This matches the
                // per-motor loop only while the task's motorUnits equals MOTOR_UNITS, as
                // startCheck sets it.
                result.avgRPM = allSum / (size.toLong() * FactoryMotorCheckFragment.Companion.MOTOR_UNITS)

                
                // Scans for the lowest and highest unit average. The strict comparisons keep the
                // first index on ties.
                var maxUnit = 0
                var maxValue = result.unitAvgRPM[0]
                var minUnit = 0
                var minValue = result.unitAvgRPM[0]
                for (i in 1 until result.motorUnits) {
                    val value = result.unitAvgRPM[i]
                    if (value < minValue) {
                        minUnit = i
                        minValue = value
                    }
                    if (value > maxValue) {
                        maxUnit = i
                        maxValue = value
                    }
                }
                // The gap is never negative, because the highest average is at least the lowest.
                result.maxDiffRPM = result.unitAvgRPM[maxUnit] - result.unitAvgRPM[minUnit]
                result.maxDiffRPMUnits.add(minUnit)
                result.maxDiffRPMUnits.add(maxUnit)

                result.status = Result.STATUS_COMPLETED
            }
            // Cleared here and again in finally, so isRunning returns false even when run throws.
            running = false
            return result
            } finally {
                running = false
            }
        }

        /**
         * Sets the flag that the sampling loop checks on its next pass.
         */
        override fun onCancelled() {
            cancelled = true
        }

        /**
         * Outcome of one run. motorUnits sizes unitAvgRPM, and records holds every accepted sample
         * in arrival order.
         */
        class Result(var motorUnits: Int) {


            var status: Int = STATUS_IDLE

            var unitAvgRPM: LongArray

            var avgRPM = 0L

            var maxDiffRPMUnits: MutableList<Int> = ArrayList<Int>()

            var maxDiffRPM = 0L

            var records: MutableList<MotorCheckRecord> = ArrayList<MotorCheckRecord>()

            init {
                unitAvgRPM = LongArray(this.motorUnits)
            }

            /**
             * run() sets SAMPLING, COMPLETED or CANCELLED. IDLE is only the initial value.
             */
            public companion object {
                val STATUS_IDLE = 1
                val STATUS_SAMPLING = 2
                val STATUS_COMPLETED = 3
                val STATUS_CANCELLED = -1
            }
        }
    }

    /**
     * One accepted sample: one RPM per motor, where the index is the motor number minus one.
     */
    private class MotorCheckRecord(motorUnits: Int) :
        Any() {

       
        var RPMs: IntArray

        init {
            this.RPMs = IntArray(motorUnits)
        }
    }

    companion object Companion {

        /**
         * Sizes the per-motor view arrays and the task's arrays, and is the motor count used in
         * the overall average.
         */
        val MOTOR_UNITS = 4

        val CHECK_SECONDS = 30
    }
    
}
