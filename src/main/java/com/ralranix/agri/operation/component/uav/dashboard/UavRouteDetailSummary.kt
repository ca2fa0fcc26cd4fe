/*
 * Fills the route summary tab for one UAV: its name, radio and cloud link icons, battery remaining
 * time and charge, flight time, offline label, task progress, status, area and land. Every value
 * is read from the uav object, which must be assigned before onResume. onResume registers on the
 * bus and redraws at once. Each UIUpdateEvent repeats the full redraw until onPause unregisters.
 */
package com.ralranix.agri.operation.component.uav.dashboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.TimeFormat
import com.ralranix.agri.operation.component.uav.detail.ITabText
import com.ralranix.agri.operation.component.uav.util.TaskStatusUtil
import com.dorravia.support.unit.AreaUnits

import org.greenrobot.eventbus.Subscribe

class UavRouteDetailSummary: BaseFragment(), ITabText {

    override fun getLayoutId(): Int {
        return R.layout.operation_route_detail_summary
    }


    override fun getTabText(): String {
        return Res.getString(R.string.operation_0228_164)
    }


    lateinit var uav: Uav

    override fun onResume() {
        super.onResume()
        Bus.register(this)
        // A direct call fills the views at once instead of leaving them blank until the next bus
        // event. The handler never reads the event's argument.
        onUIUpdateEvent(UIUpdateEvent(0L))
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        val fcData = uav.fcData
        val batteryData = uav.batteryData
        requireView().findViewById<TextView>(R.id.tv_uav_name).text = uav.name
        // link 1: radio, link 2: cloud
        val rcRSSI = uav.getLinkStatus(1).getQuality()
        requireView().findViewById<ImageView>(R.id.iv_radio).setImageResource(OperationRes.getRssiDrawable(rcRSSI))
        val cloudRSSI = uav.getLinkStatus(2).getQuality()

        // Any quality above zero counts as cloud online, and zero or negative shows the offline
        // icon.
        if(cloudRSSI>0) {
            requireView().findViewById<ImageView>(R.id.iv_cloud).setImageResource(R.drawable.base_ic_link_cloud)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_cloud).setImageResource(R.drawable.base_ic_link_cloud_offline)
        }

        requireView().findViewById<TextView>(R.id.tv_battery_remain_time).text = when {
            fcData.flightStatus == FlightStatus.STOP -> {
                Res.getString(R.string.battery_info_remaintime_stopped)
            }
            // remainTime is shown in seconds, so a value over one hour, such as 3601, shows the
            // calculating text, while 120 shows "120" followed by the seconds unit. A stopped
            // flight status takes priority over both cases.
            batteryData.remainTime > 3600 -> {
                Res.getString(R.string.battery_info_remaintime_calculating)
            }
            else -> {
                batteryData.remainTime.toString() + Res.getString(R.string.common_unit_s)
            }
        }

        // flightTime is divided by 1000 before it is formatted as seconds, and integer division
        // drops the remainder, so 95999 becomes 95.
        requireView().findViewById<TextView>(R.id.tv_flight_time).text = TimeFormat.formatSeconds(
            fcData.flightTime.toLong()/1000,
            Res.getString(R.string.common_unit_hour),
            Res.getString(R.string.common_unit_minute),
            Res.getString(R.string.common_unit_second)
        )

        requireView().findViewById<TextView>(R.id.tv_battery_soc).text = FloatFormat.f0(batteryData.soc.toDouble()) + "%"

        // The offline label appears only when neither link reports a positive quality.
        if (rcRSSI <= 0 && cloudRSSI <= 0 ) {
            requireView().findViewById<TextView>(R.id.tv_uav_offline).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_uav_offline).visibility = View.GONE
        }

        val route = uav.taskData.route

        // Without a route, the progress, status and area views keep whatever text they last had.
        if(route!=null){
            val progress = TaskStatusUtil.getTaskProgress(uav)
            requireView().findViewById<TextView>(R.id.tv_progress).text = progress.toString()
            requireView().findViewById<TextView>(R.id.tv_status).text = TaskStatusUtil.executionStatusToString( uav.taskData.status)
            // A missing area_size entry yields 0.0. The value is converted from the standard unit
            // to the default area unit.
            requireView().findViewById<TextView>(R.id.tv_area_size).text = AreaUnits.getDefault().formatFromStandard(route.summary.getDouble("area_size",0.0))
        }

        val land = uav.taskData.land

        if(land !=null){
            // Shows the land name followed by its id, for example "North(#12)". When there is no
            // land, the text is cleared.
            requireView().findViewById<TextView>(R.id.tv_land).text = "${land.name}(#${land.id})"
        }else{
            requireView().findViewById<TextView>(R.id.tv_land).text = ""
        }

    }

}
