/*
 * Lets step fragments advance the flow and report a state code.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration

interface StepDelegate {
    fun nextStep()

    fun setCurrentStepState(state: Int)
}
