/*
 * Base for calibration steps that lets each step talk to its container. State changes and
 * advancing go to a StepDelegate, while user actions such as close go to an OnActionListener.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

import android.content.Context

import com.ralranix.agri.base.fragment.BaseFragment

open class StepFragment : BaseFragment() {
    /**
     * Taken from the parent fragment at attach if it implements StepDelegate, otherwise whatever
     * setStepDispatcher set; with neither, step calls do nothing.
     */
    private var mStepDispatcher: StepDelegate? = null

    private var actionListener: OnActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is StepDelegate) {
            mStepDispatcher = parentFragment as StepDelegate
        }
    }

    fun nextStep() {
        mStepDispatcher?.nextStep()
    }

    // step state 2: success
    fun notifyStepSuccess() {
        mStepDispatcher?.setCurrentStepState(2)
    }

    // step state 3: failed
    fun notifyStepFailed() {
        mStepDispatcher?.setCurrentStepState(3)
    }

    // step state 0: idle
    fun notifyStepIdle() {
        mStepDispatcher?.setCurrentStepState(0)
    }

    /**
     * Dropped silently when no listener has been set.
     */
    fun dispatchAction(action: Int) {
        actionListener?.onAction(action)
    }

    fun getStepDispatcher(): StepDelegate? {
        return mStepDispatcher
    }

    fun setStepDispatcher(stepDispatcher: StepDelegate) {
        mStepDispatcher = stepDispatcher
    }

    fun setOnActionListener(listener: OnActionListener) {
        actionListener = listener
    }

    interface OnActionListener {
        fun onAction(action: Int)
    }

    companion object {
        const val ACTION_BACK = 3001
        const val ACTION_CLOSE = 5001
    }
}
