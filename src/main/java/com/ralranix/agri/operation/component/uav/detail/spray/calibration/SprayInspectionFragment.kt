/*
 * Shows a full-window dialog that walks through a two-step spray inspection with a StepBar. The
 * StepAdapter holds the steps and calls onStep when the current step changes, and onStep swaps the
 * matching fragment into the container. nextStep and setCurrentStepState, from StepDelegate, pass
 * straight to the adapter. Any action from the second step dismisses the dialog.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.step.Step
import com.ralranix.agri.operation.view.step.StepAdapter
import com.ralranix.agri.operation.view.step.StepBar
import androidx.fragment.app.Fragment

class SprayInspectionFragment : BaseFullWindowDialogFragment(), StepAdapter.OnStepListener, StepDelegate {

    /**
     * Built on first use in onViewCreated; context!! throws if that first use happens while the
     * fragment is detached.
     */
    private val mStepAdapter: StepAdapter by lazy { StepAdapter(context!!) }
    /**
     * Must be assigned before the second step is shown, since showStep2 passes it on and lateinit
     * throws if it is unset.
     */
    lateinit var uav: Uav

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater, R.layout.spray_inspection)
        return super.onCreateView(inflater, parent, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mStepAdapter.add(Step(Res.getString(R.string.spray_inspection_step_name_1)))
        mStepAdapter.add(Step(Res.getString(R.string.spray_inspection_step_name_2)))

        mStepAdapter.onStepListener = this
        mStepAdapter.notifyDataSetChanged()
        view.findViewById<StepBar>(R.id.step_view).attach(mStepAdapter)
    }

    /**
     * Keeps later resumes, for example after returning from the background, from sending the
     * dialog back to the first step.
     */
    private var mStepStarted = false

    override fun onResume() {
        super.onResume()
        // The first resume goes to the first step.
        if (!mStepStarted) {
            mStepStarted = true
            mStepAdapter.gotoStep(STEP1)
        }
    }

    override fun onStep(adapter: StepAdapter, index: Int) {
        // Index 0 shows SprayCalibrationStep1 and index 1 shows the inspection step; any other
        // index leaves the current fragment in place.
        when (index) {
            STEP1 -> showStep1()
            STEP2 -> showStep2()
        }
    }

    override fun nextStep() {
        mStepAdapter.nextStep()
    }

    override fun setCurrentStepState(state: Int) {
        mStepAdapter.setCurrentStepState(state)
    }

    private fun showStep1() {
        showFragment(SprayCalibrationStep1())
    }

    private fun showStep2() {
        val fragment = SprayInspectionStep2()
        fragment.uav = uav
        // Any action id from the second step, whatever its value, closes the whole dialog.
        fragment.setOnActionListener(object : StepFragment.OnActionListener {
            override fun onAction(actionId: Int) {
                dismiss()
            }
        })
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        // replace removes the previous step fragment, so only one step sits in container_fragment
        // at a time.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.container_fragment, fragment)
                .commit()
    }

    companion object {
        private const val STEP1 = 0
        private const val STEP2 = 1
        private const val STEP3 = 2
    }
}
