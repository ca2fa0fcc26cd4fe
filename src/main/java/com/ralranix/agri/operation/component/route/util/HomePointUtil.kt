package com.ralranix.agri.operation.component.route.util

import android.text.TextUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.util.SphericalUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.interfaces.land.IHomePoint
import com.ralranix.agri.operation.base.model.route.HomePointTarget
import com.xa.xdk.common.Res

object HomePointUtil {

    /**
     * The places a route can fly home to. Entry 0 is [current] itself, flagged as default; each
     * point of the land's home-point markers follows, named after its marker or numbered within
     * it. Every entry's length is its distance from [current].
     */
    fun getHomePoints(current: ILatLng, homePoints: List<IHomePoint>?): MutableList<HomePointTarget> {
        val list = ArrayList<HomePointTarget>()
        val defaultHome = HomePointTarget(current.latitude, current.longitude, 0.0)
        defaultHome.isDefault = true
        defaultHome.name = Res.getString(R.string.common_homepoint_default)
        defaultHome.length = 0.0
        list.add(defaultHome)
        homePoints?.forEach { marker ->
            marker.points.forEachIndexed { index, point ->
                val target = HomePointTarget(point.latitude, point.longitude, point.altitude)
                target.name = if (!TextUtils.isEmpty(marker.name)) marker.name
                else Res.getString(R.string.common_homepoint) + (index + 1)
                target.length = SphericalUtil.computeDistanceBetween(current, target)
                list.add(target)
            }
        }
        return list
    }
}
