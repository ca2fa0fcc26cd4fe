/*
 * Wires the stop, resume, go-home, landing and tap-and-go buttons inside the given view to
 * UavOperationHelper calls and enables each one from the drone's state. The constructor installs
 * the click listeners at once, onUpdate swaps the tracked uav and re-evaluates the enable rules,
 * and onDestroy removes the listeners. Listeners read the uav property when clicked, so they act
 * on the latest drone passed to onUpdate and do nothing while it is null.
 */
package com.ralranix.agri.operation.component.uav.dashboard

import android.view.View
import com.ralranix.agri.base.SimpleIconTextView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.util.UavParams
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.uav.remote_control.v1.UavRemoteControlFragment
import com.ralranix.agri.operation.component.uav.util.UavOperationHelper

class UavOperationBar(private val view: View, private val containerId: Int, private val fragment: BaseFragment, var uav: Uav?) {

    init {
        initListener()
    }

    private var route: Route<*>? = null

    /**
     * Returns the route given to setRoute, else the uav's current task route; it is null when
     * neither exists.
     */
    fun getRoute(): Route<*>? {
        return route ?: uav?.taskData?.route
    }

    fun setRoute(route: Route<*>?) {
        this.route = route
    }

    /**
     * After this, clicks on the five buttons call nothing.
     */
    fun onDestroy() {
        view.findViewById<SimpleIconTextView>(R.id.btn_stop).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_resume).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_gohome).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_landing).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_tapandgo).setOnClickListener(null)
    }

    private fun initListener() {
        // Go home receives the activity, while landing and resume receive its
        // supportFragmentManager; each click does nothing while the fragment has no activity.
        view.findViewById<SimpleIconTextView>(R.id.btn_gohome).setOnClickListener {
            fragment.activity?.let {
                uav?.let { uavValue ->
                    UavOperationHelper.goHome(uavValue, R.id.operation_vg_pop_content, it)
                }
            }
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_landing).setOnClickListener {
            fragment.activity?.supportFragmentManager?.let {
                uav?.let { uavValue ->
                    UavOperationHelper.landing(uavValue, R.id.operation_vg_pop_content, it)
                }
            }
        }
        // The fragment manager is only checked here, because stopTask receives just the uav.
        view.findViewById<SimpleIconTextView>(R.id.btn_stop).setOnClickListener {
            fragment.activity?.supportFragmentManager?.let {
                uav?.let { uavValue ->
                    UavOperationHelper.stopTask(uavValue)
                }
            }
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_resume).setOnClickListener {
            fragment.activity?.supportFragmentManager?.let {
                uav?.let { uavValue ->
                    UavOperationHelper.resumeTask(uavValue, it)
                }
            }
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_tapandgo).setOnClickListener {
            // In the DEV_RC configuration, the remote-control fragment is added under a fixed tag,
            // and the tag lookup keeps repeated taps from adding a second one.
            if (AppConfig.DEBUG.DEV_RC) {
                fragment.fragmentManager?.let {
                    if (it.findFragmentByTag("FG_TAP_AND_GO") == null) {
                        val fg = UavRemoteControlFragment()
                        val transaction = it.beginTransaction()
                        transaction.add(R.id.operation_vg_pop_content, fg, "FG_TAP_AND_GO")
                        transaction.commit()
                    }
                }
            } else {
                // Otherwise tap-and-go is shown in vg_tool_bar through the fragment's own
                // fragmentManager.
                fragment.fragmentManager?.let { fm ->
                    uav?.let { uav ->
                        UavOperationHelper.tapAndGo(uav, R.id.vg_tool_bar, fm)
                    }
                }
            }
        }
    }

    fun onUpdate(uav: Uav?) {
        // Stored before the refresh so the listeners use this drone; a null uav leaves every
        // button's enabled state as it was.
        this.uav = uav
        updateControlBar(uav)
    }

    private fun updateControlBar(uav: Uav?) {
        if (uav == null) {
            return
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_stop).isEnabled = canHover(uav)
        view.findViewById<SimpleIconTextView>(R.id.btn_resume).isEnabled = canResumeTask(uav)
        view.findViewById<SimpleIconTextView>(R.id.btn_gohome).isEnabled = canGoHome(uav)
        view.findViewById<SimpleIconTextView>(R.id.btn_landing).isEnabled = canLanding(uav)
        view.findViewById<SimpleIconTextView>(R.id.btn_tapandgo).isEnabled = canTapAndGo(uav)
    }

    /**
     * Needs the drone online, in the air, PTFStatus other than 2, no flow use, and either hovering
     * or a paused task; a drone flying an unpaused task is refused.
     */
    private fun canGoHome(uav: Uav): Boolean {
        val onPTF = uav.fcData.PTFStatus == 2

        return uav.isOnline() && uav.isOnTheAir() && !onPTF &&
                (uav.fcData.flightStatus == FlightStatus.HOVER || uav.taskData.status == TaskStatus.PAUSED) && !UavParams.isUseFlow(uav)
    }

    /**
     * Ignores flight status, so landing stays enabled while moving as long as the drone is
     * airborne and PTFStatus is not 2.
     */
    private fun canLanding(uav: Uav): Boolean {
        return uav.isOnline() && uav.isOnTheAir() && uav.fcData.PTFStatus != 2
    }

    /**
     * Stop is enabled whenever the drone is online, even on the ground.
     */
    private fun canHover(uav: Uav): Boolean {
        return uav.isOnline()
    }

    /**
     * Checks taskData.route rather than getRoute, so a route given to setRoute does not enable
     * resume.
     */
    private fun canResumeTask(uav: Uav): Boolean {
        return uav.isOnline() && uav.isTaskPaused() && uav.fcData.flightError != 14
                && uav.taskData.route != null && uav.fcData.PTFStatus != 2
    }

    /**
     * Tap-and-go is enabled only while the drone hovers in the air.
     */
    private fun canTapAndGo(uav: Uav): Boolean {
        return uav.isOnline() && uav.isOnTheAir() && uav.fcData.flightStatus == FlightStatus.HOVER
    }
}
