/*
 * Draws the network RTK path as a small diagram. It shows a base station icon and name, a local
 * network link with its text and module labels, and a remote RTK link with its status. The caller
 * builds it around an inflated view, then calls update with fresh XLinkNetworkStates and RtkData
 * whenever data changes, and setVisibility shows or hides the whole diagram. Link lines turn green
 * or dashed red depending on NetRTKStatus and the bits of the three networkStatus bytes.
 * isNetworkStatusOK and getXLink5in1NetworkStatusString read those bits in the same order, so the
 * line colour and the text agree.
 */
package com.ralranix.agri.operation.component.uav.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.RtkData
import com.ralranix.agri.operation.component.uav.detail.gnss.GNSSContentHelper
import com.ralranix.agri.operation.component.uav.detail.gnss.XLinkNetworkStates
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData

/**
 * All child views are looked up once here, so diagramView must contain every id or construction
 * fails with a NullPointerException.
 */
class RTKCloudDiagram(private val diagramView: View) {
    //RTKBASE->[本地网络]
    private val iv_local_network_line    : View     = diagramView.findViewById(R.id.iv_local_network_line)
    private val tv_local_network         : TextView = diagramView.findViewById(R.id.tv_local_network)
    private val tv_local_network_module  : TextView = diagramView.findViewById(R.id.tv_local_network_module)
    //RTKBASE->远端RTK
    private val iv_remote_rtk_line       : View     = diagramView.findViewById(R.id.iv_remote_rtk_line)
    private val tv_remote_rtk            : TextView = diagramView.findViewById(R.id.tv_remote_rtk)
    //RTKBASE
    private val iv_rtk                   : ImageView= diagramView.findViewById(R.id.iv_rtk)
    private val tv_rtk_name              : TextView = diagramView.findViewById(R.id.tv_rtk_name)

    fun setVisibility(visibility:Int){
        diagramView.visibility = visibility
    }

    fun update(states: XLinkNetworkStates, rtk: RtkData){
        // Only an exact match with FLAGS_NET shows the cloud station, and any other mask value
        // shows the local one.
        if(rtk.RTCMMask==SetRTKConfigData.FLAGS_NET) {
            iv_rtk.setImageResource(R.drawable.ic_uav_detail_gnss_station_remote)
            tv_rtk_name.setText(R.string.operation_uav_detail_gnss_rtkbase_cloud)
        }else{
            iv_rtk.setImageResource(R.drawable.ic_uav_detail_gnss_station_local)
            tv_rtk_name.setText(R.string.operation_uav_detail_gnss_rtkbase_rover)
        }
        //XLINK模块
        if(((rtk.XLinkModule and 2)==2) || ((rtk.XLinkModule and 4)==4) || ((rtk.XLinkModule and 8)==8)){
            var content = ""
            if((rtk.XLinkModule and 2)==2){
                content += Res.getString(R.string.operation_gnss_rtk_cloud_net1)
            }
            if((rtk.XLinkModule and 4)==4){
                if(content.isNotEmpty()) content+="/"
                content += Res.getString(R.string.operation_gnss_rtk_cloud_net2)
            }
            if((rtk.XLinkModule and 8)==8){
                if(content.isNotEmpty()) content+="/"
                content += Res.getString(R.string.operation_gnss_rtk_cloud_net3)
            }
            tv_local_network_module.text = content
            tv_local_network_module.visibility = View.VISIBLE
        }else{
            tv_local_network_module.visibility = View.GONE
        }
        //5in1----------------------------------------------------------------------------
        if(rtk.NetRTKStatus==504 || rtk.NetRTKStatus<200) {
            tv_local_network.text = GNSSContentHelper.cloudRTKStatusToString(rtk.NetRTKStatus)
            tv_local_network.visibility = View.VISIBLE
            iv_local_network_line.setBackgroundResource(R.drawable.operation_shape_line_dash_red)
        }else{
            if(states.is5in1) {
                tv_local_network.text = getXLink5in1NetworkStatusString(states)
                tv_local_network.visibility = View.VISIBLE
                iv_local_network_line.setBackgroundResource(if (isNetworkStatusOK(states)) R.drawable.operation_shape_line_green else R.drawable.operation_shape_line_dash_red)
            }else{
                tv_local_network.text = XLinkContentHelper.networkStatusToString(states.networkStatus0)
                tv_local_network.visibility = View.VISIBLE
                iv_local_network_line.setBackgroundResource(if (isNetworkStatusOK(states)) R.drawable.operation_shape_line_green else R.drawable.operation_shape_line_dash_red)
            }
        }
        // The same failure test hides the remote text. Past it, only exactly 200 draws a green
        // line, so 201 shows its text with a dashed red line.
        if(rtk.NetRTKStatus==504 || rtk.NetRTKStatus<200) {
            tv_remote_rtk.visibility = View.GONE
            iv_remote_rtk_line.setBackgroundResource(R.drawable.operation_shape_line_dash_red)
        }else{
            tv_remote_rtk.visibility = View.VISIBLE
            tv_remote_rtk.text = GNSSContentHelper.cloudRTKStatusToString(rtk.NetRTKStatus)
            iv_remote_rtk_line.setBackgroundResource(if(rtk.NetRTKStatus==200) R.drawable.operation_shape_line_green else R.drawable.operation_shape_line_dash_red)
        }
    }

    //网络可用？
    private fun isNetworkStatusOK(result: XLinkNetworkStates?) : Boolean {
        result?:return false
        if((result.networkStatus0 and 1) != 1)
            return false
        else if((result.networkStatus0 shr 6) and 0x01 == 1){
            return true
        }else if((result.networkStatus1 shr 6) and 0x01 == 1){
            return true
        }else if((result.networkStatus2 shr 6) and 0x01 == 1){
            return true
        }else if((result.networkStatus0 shr 3) and 0x01 == 1){
            return false
        }else if((result.networkStatus1 shr 3) and 0x01 == 1){
            return false
        }else if((result.networkStatus2 shr 3) and 0x01 == 1){
            return false
        }
        return false
    }

    /**
     * Bit 0 clear gives the no-network string. Bit 6 is checked before bit 3, so 0x49 in
     * networkStatus0 reads as OK, and every path without bit 6 ends in the error string.
     */
    fun getXLink5in1NetworkStatusString(result: XLinkNetworkStates): String {
        if((result.networkStatus0 and 1) != 1)
            return Res.getString(R.string.gnss_cloud_network_no)
        else if((result.networkStatus0 shr 6) and 0x01 == 1)
            return Res.getString(R.string.common_status_ok)
        else if((result.networkStatus1 shr 6) and 0x01 == 1)
            return Res.getString(R.string.common_status_ok)
        else if((result.networkStatus2 shr 6) and 0x01 == 1)
            return Res.getString(R.string.common_status_ok)
        else if((result.networkStatus0 shr 3) and 0x01 == 1)
            return Res.getString(R.string.gnss_cloud_network_error)
        else if((result.networkStatus1 shr 3) and 0x01 == 1)
            return Res.getString(R.string.gnss_cloud_network_error)
        else if((result.networkStatus2 shr 3) and 0x01 == 1)
            return Res.getString(R.string.gnss_cloud_network_error)
        else
            return Res.getString(R.string.gnss_cloud_network_error)

    }

}
