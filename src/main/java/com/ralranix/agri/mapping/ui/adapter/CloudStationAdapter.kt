/*
 * Binds cloud station records into list rows. fillData finds the five row views through the
 * holder's reusedViews map, then fills in the station id, the name, a unit-converted distance and
 * a SIM signal reading. The signal icon is written twice on each bind: first from the online flag,
 * then from the rssi bucket, so the second write wins whenever rssi falls in a bucket.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.CloudStation
import com.dorravia.support.unit.LengthUnits
import java.text.NumberFormat
import java.util.Locale

class CloudStationAdapter : XAdapter<CloudStation, RVHolder>(R.layout.mapping_item_cloud_station) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: CloudStation?) {
        rvHolder.reusedViews.clear()
        // reuse the cached view when it has the expected type, otherwise look it up and cache it
        val tvId = (rvHolder.reusedViews.get(R.id.tv_item_cloud_station_id) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.tv_item_cloud_station_id)
                .also { rvHolder.reusedViews.put(R.id.tv_item_cloud_station_id, it) } as TextView
        val tvName = (rvHolder.reusedViews.get(R.id.tv_item_cloud_station_name) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.tv_item_cloud_station_name)
                .also { rvHolder.reusedViews.put(R.id.tv_item_cloud_station_name, it) } as TextView
        val tvDistance = (rvHolder.reusedViews.get(R.id.tv_item_cloud_station_distance) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.tv_item_cloud_station_distance)
                .also { rvHolder.reusedViews.put(R.id.tv_item_cloud_station_distance, it) } as TextView
        val ivSimRssi: ImageView = (rvHolder.reusedViews.get(R.id.iv_item_cloud_station_sim_rssi) as? ImageView)
            ?: rvHolder.itemView.findViewById<View>(R.id.iv_item_cloud_station_sim_rssi)
                .also { rvHolder.reusedViews.put(R.id.iv_item_cloud_station_sim_rssi, it) } as ImageView
        val tvSimRssi = (rvHolder.reusedViews.get(R.id.tv_item_cloud_station_sim_rssi) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.tv_item_cloud_station_sim_rssi)
                .also { rvHolder.reusedViews.put(R.id.tv_item_cloud_station_sim_rssi, it) } as TextView

        // A null model shows the text "null" here, because the string template prints the null
        // value; the distance and rssi below fall back to 0.0 and 0 instead.
        tvId.text = "${model?.station_id}"
        tvName.text = model?.name
        // The distance is converted from the standard unit into the default length unit. The
        // formatter drops fraction digits and grouping separators, so a converted 1234.6 comes out
        // as 1235 rather than 1,234.6.
        val distance = LengthUnits.getDefault().run {
            val numberFormat = NumberFormat.getNumberInstance().apply {
                maximumFractionDigits = 0
                isGroupingUsed = false
            }
            format(convertFromStandard(model?.distance ?: 0.0), numberFormat, 1)
        }
        // The label string and the formatted distance are joined with no separator between them.
        tvDistance.text =
            String.format("%s%s", rvHolder.itemView.context.getString(R.string.mapping_common_distance),distance)

        if(model?.isOnLine == true) ivSimRssi.setImageResource(R.drawable.mapping_ic_rssi_0)
        else ivSimRssi.setImageResource(R.drawable.mapping_ic_rssi_1)

        val rssi = model?.sim_rssi?:0
        tvSimRssi.text = String.format(Locale.getDefault(),"%ddBm",rssi)
        // Buckets are 8 wide: 0 gives signal_0, 1 to 7 and any negative value give signal_1, 10
        // gives signal_2 and 31 gives signal_4. A value of 32 or more matches no branch, so the
        // online or offline icon set above stays.
        if(rssi == 0) ivSimRssi.setImageResource(R.drawable.mapping_ic_signal_0)
        else if (rssi < 8) ivSimRssi.setImageResource(R.drawable.mapping_ic_signal_1)
        else if (rssi < 16) ivSimRssi.setImageResource(R.drawable.mapping_ic_signal_2)
        else if (rssi < 24) ivSimRssi.setImageResource(R.drawable.mapping_ic_signal_3)
        else if (rssi < 32) ivSimRssi.setImageResource(R.drawable.mapping_ic_signal_4)

    }
}
