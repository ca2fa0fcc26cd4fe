/*
 * Runs a spray calibration wizard as a full-window dialog that cannot be cancelled. It fills one
 * SprayCalibrationContext with the uav and its calibration RPM, registers three named steps in a
 * StepAdapter and binds that adapter to the StepBar. On the first resume it selects step index 0.
 * The adapter then calls back onStep, which puts the matching child fragment into the container
 * and passes each one the same context. Child steps move the wizard on through nextStep and
 * setCurrentStepState, and the step 3 action closes the dialog.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.uav.detail.spray.SprayCalibrationContext
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.step.Step
import com.ralranix.agri.operation.view.step.StepAdapter
import com.ralranix.agri.operation.view.step.StepBar

class SprayCalibrationFragmentV2019 : BaseFullWindowDialogFragment(), StepAdapter.OnStepListener,
    StepDelegate {

    /**
     * Must be assigned before the view is created, because onCreateView reads it to seed the
     * context; reading it while unset throws.
     */
    lateinit var uav: Uav

    /**
     * These indices follow the order in which onCreateView adds the three steps to the adapter.
     */
    private var STEP1 = 0
    private val STEP2 = 1
    private val STEP3 = 2

    private val mStepAdapter by lazy { StepAdapter(requireContext()) }

    /**
     * A single instance is handed to every step fragment, so values written in one step are
     * visible to the later ones.
     */
    private val mCalibrationContext by lazy { SprayCalibrationContext() }

    private var mStepStarted = false

    private lateinit var step_view: StepBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val content = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.spray_calibration)
        // The user cannot dismiss the dialog by back press or outside touch, so it closes only
        // through a step's action.
        isCancelable = false

        mCalibrationContext.uav = uav
        mCalibrationContext.rpm = uav.sprayData.profile.calibrationRPM

        // step view
        mStepAdapter.add(Step(Res.getString(R.string.spray_calibratoin_step_name_1)))
        mStepAdapter.add(Step(Res.getString(R.string.spray_calibratoin_step_name_2)))
        mStepAdapter.add(Step(Res.getString(R.string.spray_calibratoin_step_name_3)))

        mStepAdapter.setOnStepListener(this)
        mStepAdapter.notifyDataSetChanged()

        // The bar is attached after the three steps are added, so it shows all of them.
        step_view = content.findViewById(R.id.step_view)
        step_view.attach(mStepAdapter)

        return content
    }

    override fun onResume() {
        super.onResume()
        // The first resume sets the current step to STEP1.
        if (!mStepStarted) {
            // Setting the flag keeps later resumes, such as returning from background, from
            // resetting the wizard to its first step.
            mStepStarted = true
            mStepAdapter.setCurrentStepIndex(STEP1)
        }
    }

    /**
     * The adapter calls this whenever the current step changes; an index outside 0..2 shows
     * nothing.
     */
    override fun onStep(controller: StepAdapter, stepIndex: Int) {
        if (stepIndex == STEP1) {
            showStep1()
        } else if (stepIndex == STEP2) {
            showStep2()
        } else if (stepIndex == STEP3) {
            showStep3()
        }
    }

    private fun showStep1() {
        val v = SprayCalibrationStep1V2019()
        v.calibrationContext = mCalibrationContext
        showFragment(v)
    }

    private fun showStep2() {
        val v = SprayCalibrationStep2V2()
        v.setCalibrationContext(mCalibrationContext)
        showFragment(v)
    }

    private fun showStep3() {
        val v = SprayCalibrationStep3V2019()
        v.calibrationContext = mCalibrationContext
        v.setOnActionListener(object : StepFragment.OnActionListener {
            override fun onAction(actionId: Int) {
                dismiss()
            }
        })
        showFragment(v)
    }

    private fun showStep4() {
        val v = SprayCalibrationStep4V2()
        v.calibrationContext = mCalibrationContext
        v.setOnActionListener(object : StepFragment.OnActionListener {
            override fun onAction(actionId: Int) {
                dismiss()
                uav.sprayData.dataUpdateStateGetSprayConfig.invalidate()
            }

        })
        showFragment(v)
    }

    private fun showFragment(fragment: Fragment) {
        // replace leaves only one step fragment in the container at a time; commit runs
        // asynchronously.
        childFragmentManager.beginTransaction().replace(R.id.container_fragment, fragment).commit()
    }

    /**
     * This is the StepDelegate entry that child steps call, and it forwards to the adapter so the
     * bar and onStep follow.
     */
    override fun nextStep() {
        mStepAdapter.nextStep()
    }

    override fun setCurrentStepState(state: Int) {
        mStepAdapter.setCurrentStepState(state)
    }
}
