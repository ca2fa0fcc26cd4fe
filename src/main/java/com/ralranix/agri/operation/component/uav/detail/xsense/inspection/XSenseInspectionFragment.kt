/*
 * Hosts the two-step XSense inspection as a full-window dialog. A StepBar is bound to a
 * StepAdapter holding both steps, and the adapter's onStep callback swaps the matching step
 * fragment into the container. Every resume jumps back to the first step. The second step receives
 * the uav and a close listener that dismisses this dialog, and StepDelegate calls are passed
 * straight to the adapter.
 */
package com.ralranix.agri.operation.component.uav.detail.xsense.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.listener.OnCloseListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.StepDelegate
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.step.Step
import com.ralranix.agri.operation.view.step.StepAdapter
import com.ralranix.agri.operation.view.step.StepBar

class XSenseInspectionFragment : BaseFullWindowDialogFragment(), StepDelegate, StepAdapter.OnStepListener {
    /**
     * Must be assigned before step two is shown, because showStep2 passes it on.
     */
    lateinit var uav: Uav
    /**
     * Indexes match the order in which the steps are added in onViewCreated.
     */
    private var STEP1 = 0
    private val STEP2 = 1

    private val mStepAdapter: StepAdapter by lazy {
        StepAdapter(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater, R.layout.uav_xsense_inspection)
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mStepAdapter.add(Step(Res.getString(R.string.xsense_inspection_step1)))
        mStepAdapter.add(Step(Res.getString(R.string.xsense_inspection_step2)))
        mStepAdapter.setOnStepListener(this)
        mStepAdapter.notifyDataSetChanged()
        requireView().findViewById<StepBar>(R.id.step_view).attach(mStepAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning to the dialog after a pause restarts the
        // inspection from its first step.
        mStepAdapter.gotoStep(STEP1)
    }

    /**
     * Any index other than the two steps is ignored.
     */
    override fun onStep(controller: StepAdapter, stepIndex: Int) {
        if (stepIndex == STEP1) {
            showStep1()
        } else if (stepIndex == STEP2) {
            showStep2()
        }
    }

    private fun showStep1() {
        showFragment(XSenseInspectionStep1())
    }

    private fun showStep2() {
        val fragment = XSenseInspectionStep2()
        fragment.setOnCloseListener(object : OnCloseListener {
            override fun onClose() {
                this@XSenseInspectionFragment.dismiss()
            }
        })
        fragment.uav = uav
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        // replace rather than add, so the new step fragment takes the place of whatever the
        // container held.
        childFragmentManager.beginTransaction().replace(R.id.container_fragment, fragment).commit()
    }

    override fun nextStep() {
        mStepAdapter.nextStep()
    }

    override fun setCurrentStepState(state: Int) {
        mStepAdapter.setCurrentStepState(state)
    }
}
