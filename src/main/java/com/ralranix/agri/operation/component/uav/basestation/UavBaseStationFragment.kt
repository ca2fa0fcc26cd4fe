/*
 * Shows a sheet dialog for one RTK base station. It fills the icon, a title, the station ID, a
 * text for its collect type, a fixed distance placeholder and a network-or-local label, all read
 * once from baseStation when the view is built.
 */
package com.ralranix.agri.operation.component.uav.basestation

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseToolbarSheetDialog
import com.ralranix.agri.operation.base.model.uav.RtkData
import com.ralranix.agri.operation.component.uav.detail.gnss.GNSSContentHelper
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData

class UavBaseStationFragment : BaseToolbarSheetDialog() {
    /**
     * Must be assigned before the dialog builds its view, because initView reads it without a
     * check.
     */
    lateinit var baseStation: RtkData

    override fun getContentLayout(): Int = R.layout.operation_fragment_base_station

    override fun initView(view: View, savedInstanceState: Bundle?) {

        setIcon(R.mipmap.ic_map_station)
        // Uses remoteName when it is non-null and falls back to the numeric stationId otherwise.
        setTitle(baseStation.remoteName ?: baseStation.stationId.toString())
        val tvRtkId = getView()!!.findViewById<TextView>(R.id.tv_rtk_id)

        tvRtkId.text = "ID ${baseStation.stationId}"
        val tvAccuracy = getView()!!.findViewById<TextView>(R.id.tv_accuracy)
        tvAccuracy.text = GNSSContentHelper.rtkCollectTypeToString(baseStation.CollectType)
        val tvDistance = getView()!!.findViewById<TextView>(R.id.tv_distance)
        tvDistance.text = "N/A"
        // Only an RTCMMask exactly equal to FLAGS_NET gets the cloud label; every other mask value
        // gets the rover label.
        if (baseStation.RTCMMask == SetRTKConfigData.FLAGS_NET) {
            getView()!!.findViewById<TextView>(R.id.tv_type).setText(R.string.operation_uav_detail_gnss_rtkbase_cloud)
        } else {
            getView()!!.findViewById<TextView>(R.id.tv_type).setText(R.string.operation_uav_detail_gnss_rtkbase_rover)
        }

    }
}
