/*
 * Makes a blocking cloud call that lists RTK stations near a latitude and longitude, within the
 * app's configured base radius and filtered by type (default 1), and returns the data list from
 * the response.
 */
package com.ralranix.agri.operation.component.uav.task

import com.ralranix.agri.operation.base.constant.AppProfileConst
import com.ralranix.agri.operation.base.network.core.CloudTask
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RTKStation
import com.ralranix.cloud.rtk.model.RtkApiResult

import java.io.IOException

class GetCloudStationsTask(val lat:Double, val lng:Double, val type:Int = 1):CloudTask<List<RTKStation>>() {
    @Throws(IOException::class)
    override fun run(): List<RTKStation> {
        val result = Cloud.RTK.getNearlyStations(
                "YOUR_RTK_CLOUD_TOKEN",
                0,
                lat,
                lng,
                AppProfileConst.GNSS_CLOUD_BASE_RADIUS, type).execute().body()
       // A null response body throws NullPointerException here instead of giving an empty list; an
       // IOException from execute reaches the caller.
       val data= result!!
        return data.data
    }
}
