package com.ralranix.geo.xstation

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.xa.kit.widget.xrtk.station.interfaces.IBaseStationOverlay
import com.xa.kit.widget.xrtk.station.overlay.BasePointOverlay
import com.xa.kit.widget.xrtk.station.overlay.BaseStationOverlay
import com.xa.kit.widget.xrtk.station.overlay.MyLocationOverlay
import com.xa.xdk.R
import java.net.InetAddress

/**
 * The XStation home (/xstation/home), opened from the device sheet with the station's serial
 * number ("sn") and raw address bytes ("ip"): shows both over a map that holds the station's
 * overlays (the station, its base points, the phone), which draw once they are given positions.
 */
class XStationHomeActivity : BaseActivity() {
    lateinit var map: IMap
    lateinit var stationOverlay: BaseStationOverlay
    lateinit var basePointOverlay: BasePointOverlay
    lateinit var myLocationOverlay: MyLocationOverlay

    override fun getLayoutId(): Int = R.layout.xstation_activity_home

    override fun initView(savedInstanceState: Bundle?) {
        val sn = intent.getStringExtra("sn") ?: ""
        findViewById<TextView>(R.id.xstation_tv_sn).text = sn
        findViewById<TextView>(R.id.xstation_tv_ip).text = address(intent.getByteArrayExtra("ip"))

        map = OsmMapImpl(this)
        findViewById<FrameLayout>(R.id.xstation_map).addView(map.view)
        stationOverlay = BaseStationOverlay(map).apply { data = IBaseStationOverlay.Data(sn) }
        basePointOverlay = BasePointOverlay(map)
        myLocationOverlay = MyLocationOverlay(map)
        map.overlayManager.add(basePointOverlay)
        map.overlayManager.add(stationOverlay)
        map.overlayManager.add(myLocationOverlay)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::map.isInitialized) map.dispose()
    }

    companion object {
        /** The dotted address of the raw bytes, or "" when they are no IP address. */
        fun address(ip: ByteArray?): String = try {
            if (ip == null) "" else InetAddress.getByAddress(ip).hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
