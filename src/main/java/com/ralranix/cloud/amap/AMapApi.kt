package com.ralranix.cloud.amap

import com.ralranix.agri.operation.component.map.layer.AMapWebApi

/**
 * The AMap web service (POI search), which the map layer already declares.
 */
typealias AMapApi = AMapWebApi
