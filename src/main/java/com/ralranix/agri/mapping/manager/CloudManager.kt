/*
 * Singleton that exposes each cloud API client held by Cloud through a getter, returning the
 * stored value without caching or wrapping. Only the agri and RTK getters have non-null return
 * types, so callers must handle null from every other getter.
 */
package com.ralranix.agri.mapping.manager

import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.AgriAPI
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.amap.AMapApi
import com.ralranix.cloud.firmware.FirmwareApi
import com.ralranix.cloud.gis.TileApi
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.cloud.gis.XStationCameraApi
import com.ralranix.cloud.rtk.RTKApi

object CloudManager {


    /**
     * The return type is non-null, so the value is handed back without a null check.
     */
    fun getAgriApi(): AgriAPI {
        return Cloud.AGRI
    }


    fun getAMapApi(): AMapApi? {
        return Cloud.AMAP
    }


    fun getAuthAPI(): AuthAPI? {
        return Cloud.AUTH
    }


    fun getXStationCameraApi(): XStationCameraApi? {
        return Cloud.XStationCamera
    }


    fun getXGisApi(): XGisApi? {
        return Cloud.XGIS
    }


    fun getTileApi(): TileApi? {
        return Cloud.TILE
    }


    fun getRTKApi(): RTKApi {
        return Cloud.RTK
    }


    fun getFirmwareApi(): FirmwareApi? {
        return Cloud.FIRMWARE
    }
}
