/*
 * Describes one AI recognition task whose boundary arrives as WKT text in extent. getBound parses
 * that text into latitude/longitude points, and getAreaSize passes them to SphericalUtil. Each
 * falls back to an empty list or 0.0 when parsing or computing throws.
 */
package com.ralranix.agri.mapping.model

import com.vividsolutions.jts.io.WKTReader
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

class AiTask(
    var extent: String,//边界信息
    var statusDesc: String,//状态描述
    var recognitionType: String,//类型
    var createTime: Long,//创建时间
    var userUuid: String,
    var progress: Float = 0f,
    var taskName: String,
    var userName: String,
    var taskUuid: String?,
    var status: Int = 0
) {
    private val wktReader = WKTReader()
    fun getBound(): List<LatLng> {
        val list = ArrayList<LatLng>()
        try {
            val geometry = wktReader.read(extent)
            for (i in geometry.coordinates) {
                // JTS keeps longitude in x and latitude in y, so they are swapped into LatLng
                // order here.
                list.add(LatLng(i.y, i.x))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    fun getAreaSize(): Double {
        return try {
            SphericalUtil.computeArea(getBound())
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }

    }
}
