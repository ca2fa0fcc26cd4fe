/*
 * Runs the second inspection step. While the fragment is resumed, a background task starts the
 * XSense inspection on the UAV and polls it every 500 ms, showing the reported status and image
 * count. It ends the inspection once a final status arrives. The final reply is judged by its
 * probability value. Both the success and the error paths overlay a result fragment whose button
 * calls the close listener supplied by the parent. uav must be set before resume; the task is
 * cancelled on pause and replaced on each resume.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.listener.OnCloseListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.executor.AbstractProgressTask
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepFragment
import com.ralranix.agri.operation.component.uav.detail.xsense.calibration.SimpleResultFragment
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInspectionData
import com.ralranix.agri.operation.view.RingProgressBar

class XSenseInspectionStep2 : StepFragment() {
    /**
     * Optional; when none is set, the result button does nothing.
     */
    private var onCloseListener: OnCloseListener? = null
    private var task: AbstractProgressTask<XSenseInspectionData, XSenseInspectionData>? = null

    lateinit var uav: Uav

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uav_xsense_inspection_step2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        startInspection()
    }

    override fun onPause() {
        super.onPause()
        stopInspection()
    }

    private fun startInspection() {

        // Cancels any task left from a previous resume before replacing it.
        task?.cancel()
        task = XSenseInspectionTask(uav)
                .onProgress(object : AbstractProgressTask.Action<XSenseInspectionData> {
                    override fun call(data: XSenseInspectionData?) {
                        // Null progress values are skipped. The ring shows image_num both as its
                        // text and as its progress value.
                        data?.let {
                            val tvMessage = requireView().findViewById<TextView>(R.id.tv_message)
                            tvMessage.text = getTestStatusString(it.test_result)
                            requireView().findViewById<RingProgressBar>(R.id.pb_progress).setText(it.image_num.toString())
                            requireView().findViewById<RingProgressBar>(R.id.pb_progress).progress = it.image_num
                        }
                    }
                })
                .onSuccess(object : AbstractProgressTask.Action<XSenseInspectionData> {
                    override fun call(data: XSenseInspectionData?) {
                        onSuccess(data)
                    }
                })
                .onError(object : AbstractProgressTask.Action<Throwable> {
                    override fun call(e: Throwable) {
                        onFailure(e)
                    }
                })
        task?.start()
    }

    private fun onSuccess(result: XSenseInspectionData?) {
        val fragment = SimpleResultFragment()
        fragment.actionButtonClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCloseListener?.onClose()
            }
        }

        if (result != null) {
            fragment.message = getTestStatusString(result.test_result)
            // The threshold is inclusive: 80 is reported as success, 79 as failure. Either way the
            // summary is the accuracy label followed by the value, e.g. "80%".
            if (result.un_epipolar_probability >= 80) {
                fragment.icon = R.mipmap.ic_success
                fragment.message = Res.getString(R.string.xsense_test_success)
                fragment.summary = Res.getString(R.string.xsense_test_accuracy) + result.un_epipolar_probability + "%"
                notifyStepSuccess()
            } else {
                fragment.icon = R.mipmap.ic_failure
                fragment.message = Res.getString(R.string.xsense_test_failure)
                fragment.summary = Res.getString(R.string.xsense_test_accuracy) + result.un_epipolar_probability + "%"
                notifyStepFailed()
            }
        } else {
            fragment.icon = R.mipmap.ic_failure
            fragment.message = Res.getString(R.string.xsense_test_failure)
            fragment.summary = Res.getString(R.string.common_unknown)
            notifyStepFailed()
        }

        childFragmentManager.beginTransaction().add(R.id.root, fragment).commit()
    }

    private fun onFailure(throwable: Throwable) {
        notifyStepFailed()

        val fragment = SimpleResultFragment()
        fragment.actionButtonClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCloseListener?.onClose()
            }
        }
        fragment.icon = R.mipmap.ic_failure
        fragment.message = Res.getString(R.string.xsense_test_failure)
        // A CommandException is reported as a communication timeout; any other error is reported
        // as a failed data fetch.
        if (throwable is CommandException) {
            fragment.summary = Res.getString(R.string.common_communication_timeout)
        } else {
            fragment.summary = Res.getString(R.string.common_getdata_failed)
        }

        childFragmentManager.beginTransaction().add(R.id.root, fragment).commit()
    }


    private fun stopInspection() {
        task?.cancel()
    }

    /**
     * Returns the reply to the closing command; intermediate replies reach the UI through
     * publishProgress.
     */
    class XSenseInspectionTask(private val uav: Uav
    ) : AbstractProgressTask<XSenseInspectionData, XSenseInspectionData>() {

        private var mInspecting = false

        @Throws(InterruptedException::class)
        override fun run(): XSenseInspectionData {
            // Without a local session the task fails at once, and the error is not a
            // CommandException.
            val session = SessionManager.getLocalSession() ?: throw NullPointerException()
            val dest = uav.localEndpoint

            val xSenseInspectionData = XSenseInspectionData()
            // The first call sends need_test_epipolar 1 and test_accuracy 0. Later calls send 2
            // while polling and 0 to end. Each value is set by changing the fields on this same
            // object that the command was built from.
            xSenseInspectionData.setNeed_test_epipolar(1)
            xSenseInspectionData.setTest_accuracy(0)

            val command = CommandManager.xSenseCommand.setXSenseInspection(xSenseInspectionData)

            var result = session.call(command)
                    .retry(10)
                    .setTo(dest)
                    .execute()
                    .result
            publishProgress(result)


            mInspecting = true
            while (mInspecting) {
                xSenseInspectionData.setNeed_test_epipolar(2)
                xSenseInspectionData.setTest_accuracy(0)

                result = session.call(command)
                        .retry(10)
                        .setTo(dest)
                        .execute()
                        .result

                publishProgress(result)

                // A null polling reply throws a NullPointerException out of run here.
                result!!.let {
                    // Status 0 or 1 keeps polling. Any value above 1, e.g. 2, ends the loop, sends
                    // the closing command and returns its reply.
                    if (it.test_result > 1) {
                        mInspecting = false

                        xSenseInspectionData.setNeed_test_epipolar(0)
                        xSenseInspectionData.setTest_accuracy(0)

                        result = session.call(command)
                                .retry(10)
                                .setTo(dest)
                                .execute()
                                .result
                        return result ?: throw NullPointerException()
                    }
                }

                // Half-second pause between polls; run declares the InterruptedException this can
                // raise.
                Thread.sleep(500)
            }

            return result ?: throw NullPointerException()

        }
    }

    /**
     * Codes 0 to 4 have their own strings; any other code is shown in hex, e.g. 10 as "a".
     */
    private fun getTestStatusString(status: Int): String {
        when (status) {
            0 -> return Res.getString(R.string.xsense_test_status_00)
            1 -> return Res.getString(R.string.xsense_test_status_01)
            2 -> return Res.getString(R.string.xsense_test_status_02)
            3 -> return Res.getString(R.string.xsense_test_status_03)
            4 -> return Res.getString(R.string.xsense_test_status_04)
        }

        return getString(R.string.common_unknown_0x, Integer.toHexString(status))
    }


    /**
     * XSenseInspectionFragment sets this before showing the fragment. It is called from the button
     * of either result overlay.
     */
    fun setOnCloseListener(onCloseListener: OnCloseListener) {
        this.onCloseListener = onCloseListener
    }
}
