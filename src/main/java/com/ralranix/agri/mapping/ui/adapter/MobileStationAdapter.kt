/*
 * Binds one MobileStation per row, showing its station id, distance, radio channel and RSSI both
 * as text and as a signal-level icon. fillData first empties the holder's cached view map, then
 * resolves each child view by id and stores it back in the map before writing any text. Distance
 * is converted from the standard length unit into the user's default unit before it is formatted.
 * The RSSI icon is picked by range after the RSSI text is set.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.MobileStation
import com.dorravia.support.unit.LengthUnits
import java.text.NumberFormat
import java.util.Locale

class MobileStationAdapter : XAdapter<MobileStation, RVHolder>(R.layout.mapping_item_mobile_station) {

    override fun fillData(rvHolder: RVHolder, position: Int, model: MobileStation?) {
        // Because the cache is emptied here on every bind, each lookup below misses and calls
        // findViewById, then refills the map for this holder.
        rvHolder.reusedViews.clear()
        val context = rvHolder.itemView.context

        // Views are cached in the holder; look them up again when missing or of the wrong type
        var idView: View? = rvHolder.reusedViews.get(R.id.tv_mobile_station_id)
        if (idView !is TextView) {
            idView = rvHolder.itemView.findViewById(R.id.tv_mobile_station_id)
            rvHolder.reusedViews.put(R.id.tv_mobile_station_id, idView)
        }
        val tvMobileStationId = idView as TextView

        var channelView: View? = rvHolder.reusedViews.get(R.id.tv_mobile_station_channel)
        if (channelView !is TextView) {
            channelView = rvHolder.itemView.findViewById(R.id.tv_mobile_station_channel)
            rvHolder.reusedViews.put(R.id.tv_mobile_station_channel, channelView)
        }
        val tvMobileStationChannel = channelView as TextView

        var distanceView: View? = rvHolder.reusedViews.get(R.id.tv_mobile_station_distance)
        if (distanceView !is TextView) {
            distanceView = rvHolder.itemView.findViewById(R.id.tv_mobile_station_distance)
            rvHolder.reusedViews.put(R.id.tv_mobile_station_distance, distanceView)
        }
        val tvMobileStationDistance = distanceView as TextView

        var rssiIconView: View? = rvHolder.reusedViews.get(R.id.iv_mobile_station_sim_rssi)
        if (rssiIconView !is ImageView) {
            rssiIconView = rvHolder.itemView.findViewById(R.id.iv_mobile_station_sim_rssi)
            rvHolder.reusedViews.put(R.id.iv_mobile_station_sim_rssi, rssiIconView)
        }
        val ivMobileStationSimRssi = rssiIconView as ImageView

        var rssiTextView: View? = rvHolder.reusedViews.get(R.id.tv_mobile_station_sim_rssi)
        if (rssiTextView !is TextView) {
            rssiTextView = rvHolder.itemView.findViewById(R.id.tv_mobile_station_sim_rssi)
            rvHolder.reusedViews.put(R.id.tv_mobile_station_sim_rssi, rssiTextView)
        }
        val tvMobileStationSimRssi = rssiTextView as TextView

        // With a null model the safe call yields null and Kotlin's toString on null gives the text
        // "null".
        tvMobileStationId.text = model?.station_id.toString()
        val defaultUnit = LengthUnits.getDefault()
        // Formatter for whole numbers without thousands separators in the default locale, so
        // 1234.6 is shown as "1235".
        val df = NumberFormat.getNumberInstance()
        df.maximumFractionDigits = 0
        df.isGroupingUsed = false
        // A null model or null distance is shown as zero in the default unit.
        val distanceStr = defaultUnit.format(defaultUnit.convertFromStandard(model?.distance ?: 0.0), df, 1)
        tvMobileStationDistance.text = String.format("%s%s", context.getString(R.string.mapping_common_distance), distanceStr)

        tvMobileStationChannel.text = String.format(Locale.getDefault(), "%s%d", context.getString(R.string.mapping_common_channel_simple), model?.nrf_channel)

        tvMobileStationSimRssi.text = String.format(Locale.getDefault(), "%ddBm", model?.rnf_rssi)
        // Buckets by raw value: 0 gives icon 0, below 8 gives icon 1, 8 to 15 icon 2, 16 to 23
        // icon 3, 24 to 31 icon 4, and 32 or more falls back to icon 0. A negative reading such as
        // -70 is below 8, so it shows icon 1; a null model counts as 0.
        val rssi = model?.rnf_rssi ?: 0
        if (rssi == 0){
            ivMobileStationSimRssi.setImageResource(R.drawable.mapping_ic_rssi_0)
        } else if (rssi < 8) {
            ivMobileStationSimRssi.setImageResource(R.drawable.mapping_ic_rssi_1)
        } else if (rssi < 16) {
            ivMobileStationSimRssi.setImageResource(R.drawable.mapping_ic_rssi_2)
        } else if (rssi < 24) {
            ivMobileStationSimRssi.setImageResource(R.drawable.mapping_ic_rssi_3)
        } else if (rssi < 32) {
            ivMobileStationSimRssi.setImageResource(R.drawable.mapping_ic_rssi_4)
        } else {
            ivMobileStationSimRssi.setImageResource(R.drawable.mapping_ic_rssi_0)
        }
    }
}
