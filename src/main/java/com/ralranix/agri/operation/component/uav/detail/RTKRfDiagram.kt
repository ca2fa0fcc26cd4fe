/*
 * Draws the radio RTK path as a small diagram. The station icon and name come from RTCMMask
 * exactly as in the cloud diagram, and RfRTCM sets the link status text and line colour. The
 * caller builds it around an inflated view holding these ids, calls update with each new RtkData,
 * and uses setVisibility to show or hide it.
 */
package com.ralranix.agri.operation.component.uav.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.RtkData
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData

class RTKRfDiagram(private val diagramView: View) {
    //RF
    private val tv_status        : TextView = diagramView.findViewById(R.id.tv_status)
    private val line_rf          : View     = diagramView.findViewById(R.id.line_rf)
    private val tv_channel       : TextView = diagramView.findViewById(R.id.tv_channel)
    //RTKBASE
    private val iv_rtk           : ImageView= diagramView.findViewById(R.id.iv_rtk)
    private val tv_rtk_name      : TextView = diagramView.findViewById(R.id.tv_rtk_name)

    fun setVisibility(visibility:Int){
        diagramView.visibility = visibility
    }

    fun update(rtk: RtkData){
        if(rtk.RTCMMask== SetRTKConfigData.FLAGS_NET) {
            iv_rtk.setImageResource(R.drawable.ic_uav_detail_gnss_station_remote)
            tv_rtk_name.setText(R.string.operation_uav_detail_gnss_rtkbase_cloud)
        }else{
            iv_rtk.setImageResource(R.drawable.ic_uav_detail_gnss_station_local)
            tv_rtk_name.setText(R.string.operation_uav_detail_gnss_rtkbase_rover)
        }

        //RF
        tv_channel.text = ""
        // Zero means no RF correction data and draws dashed red. Any other value, negative
        // included, shows OK with a green line.
        if(rtk.RfRTCM==0) {
            tv_status.setText(R.string.gnss_rf_nodata)
            line_rf.setBackgroundResource(R.drawable.operation_shape_line_dash_red)
        }else{
            tv_status.setText(R.string.common_status_ok)
            line_rf.setBackgroundResource(R.drawable.operation_shape_line_green)
        }
    }

}
