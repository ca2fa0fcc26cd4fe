/*
 * Shows flight rows for a UAV (speed, flight status and route status), an auto obstacle avoidance
 * switch and, in debug mode, two extra rows. Rows are built in onViewCreated and refreshed by
 * onUpdateViews on every UI update event. Tapping the switch runs SetAutoObstacleAvoidTask. While
 * the task runs, and for 3000 ms after it reports back, periodic updates leave the switch state
 * alone so telemetry from before the change does not overwrite the user's choice.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

import android.os.Bundle
import android.view.View

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.task.SetAutoObstacleAvoidTask
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.util.FlightStatusUtil
import com.ralranix.agri.operation.component.uav.util.TaskStatusUtil
import com.ralranix.agri.operation.view.SwitchItemHolder
import com.ralranix.agri.operation.view.TextItemHolder
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.Unit

class InfoBottomSheetUavFlight : CommonUavSheet() {
    private var prop_obstacle_distance: TextItemHolder? = null
    private var prop_obstacle_switch: SwitchItemHolder? = null
    private var prop_flight_status: TextItemHolder? = null
    private var prop_route_status: TextItemHolder? = null
    private var prop_speed: TextItemHolder? = null
    /**
     * False from the moment a switch request starts until its success or error callback runs.
     */
    private val canUpdateSwitch = AtomicBoolean(true)
    /**
     * Time of the last callback in milliseconds; its start value of zero lets the first update set
     * the switch at once.
     */
    private var switchUpdateAt = 0L

    //debug
    private var prop_power_on_flight: TextItemHolder? = null
    private var prop_summary: TextItemHolder? = null

    override fun getTitleRes(): Int {
        return R.string.route_option_flight
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prop_obstacle_distance?.apply {
            this.view?.visibility = View.GONE
        }
        prop_obstacle_switch = SwitchItemHolder(listContainer)
            .setName(Res.getString(R.string.route_option_auto_obstacle_avoid))
            .setOnClickListener { setupAutoObstacleAvoid(prop_obstacle_switch?.isChecked() == true) }
        prop_obstacle_distance = TextItemHolder(listContainer).setName(R.string.uav_info_obstacle_sensor)
        prop_speed = TextItemHolder(listContainer).setName(R.string.uav_info_speed)
        prop_flight_status = TextItemHolder(listContainer).setName(R.string.info_flight_status)
        prop_route_status = TextItemHolder(listContainer).setName(R.string.info_flight_route_status)
        
        if(AppConfig.isDebugMode()) {
            // Debug rows exist only when debug mode is on at view creation; the null-safe calls
            // below skip them otherwise.
            prop_power_on_flight = TextItemHolder(listContainer).setName("Flight ID")
            prop_summary = TextItemHolder(listContainer).setName("Summary")
        }
    }

    override fun onUpdateViews(uav: Uav) {
        val fcData = uav.fcData
        val taskData = uav.taskData

        prop_speed?.apply {
            setText(SpeedUnits.getDefault().formatFromStandard(fcData.groundSpeed))
        }
        // Every update keeps the switch row visible and the obstacle distance row hidden, though
        // the distance text is still refreshed.
        prop_obstacle_switch?.apply {
            view?.visibility = View.VISIBLE
        }
        prop_obstacle_distance?.apply {
            view?.visibility = View.GONE
        }
        val obstacleDistance = uav.xSenseData.obstacleDistance
        prop_obstacle_distance?.apply {
            // Distances at or above XSENSE_MAX_DISTANCE show as not available instead of a length.
            setText(if (obstacleDistance >= AppProfileConst.XSENSE_MAX_DISTANCE) {
                Res.getString(R.string.common_na)
            } else {
                LengthUnits.getDefault().format(obstacleDistance)
            })
        }
        // For example, a callback at 10000 ms leaves the switch untouched by an update at 12000 ms
        // and lets an update at 13001 ms apply the UAV's mode.
        if (canUpdateSwitch.get() && System.currentTimeMillis() - switchUpdateAt > 3000) {
            prop_obstacle_switch?.apply {
                // oaMode values 0 and 1 both count as on; any other value unchecks the switch.
                setChecked(uav.fcOutput5.oaMode == 1 || uav.fcOutput5.oaMode == 0)
            }
        }
        prop_flight_status?.apply {
            setText(FlightStatusUtil.getStatusString(fcData.flightStatus))
        }
        prop_route_status?.apply {
            setText(TaskStatusUtil.getTaskStatusString(taskData.status))
        }

        if(AppConfig.isDebugMode()) {
            prop_summary?.apply {
                setText("${Res.getString(R.string.operation_0228_158)}{${TaskStatusUtil.statusToString(fcData.PTFStatus)}}")
            }

            prop_power_on_flight?.apply {
                // A power-on count of 3 and a flight count of 2 print as 3_2.
                setText(String.format(
                    Locale.getDefault(),
                    "%d_%d",
                    taskData.powerOnCount,
                    taskData.powerOnFlightCount
                ))
            }
        }

    }

    private fun setupAutoObstacleAvoid(newStatus: Boolean) {
        // Blocks the periodic refresh and disables the switch before sending, so a second tap
        // cannot start another request.
        canUpdateSwitch.set(false)
        prop_obstacle_switch?.apply {
            setEnabled(false)
        }
       SetAutoObstacleAvoidTask(uav, newStatus)
            .onSuccess(object : AbstractTask.Action<Unit> {
                override fun call(t: Unit?) {
                    // Callbacks may arrive after the sheet is removed, so the UI work and the
                    // timestamp run only while it is still added.
                    if (isAdded) {
                        canUpdateSwitch.set(true)
                        switchUpdateAt = System.currentTimeMillis()
                        prop_obstacle_switch?.apply {
                            setEnabled(true)
                        }
                        KitUtil.showSuccessToast(Res.getString(R.string.operation_common_op_ok))
                    }
                }
            })
            .onError(object : AbstractTask.Action<Throwable> {
                override fun call(t: Throwable?) {
                    if (isAdded) {
                        canUpdateSwitch.set(true)
                        // An error also restarts the 3000 ms hold, so the switch returns to the
                        // UAV's reported mode only after the hold ends.
                        switchUpdateAt = System.currentTimeMillis()
                        prop_obstacle_switch?.apply {
                            setEnabled(true)
                        }
                        KitUtil.showErrorToast(Res.getString(R.string.operation_common_op_fail))
                    }
                }
            })
            .start()
    }
}
