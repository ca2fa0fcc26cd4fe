/*
 * Declares two Retrofit GET calls on the station service. Both take the same key parameter and
 * return their data inside an RtkApiResult envelope.
 */
package com.ralranix.cloud.rtk

import com.ralranix.cloud.rtk.model.RTKStation
import com.ralranix.cloud.rtk.model.RTKStationInfo
import com.ralranix.cloud.rtk.model.RtkApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Cloud RTK base stations: those within a radius (metres) of a position, and one station's state.
 */
interface RTKApi {

    /**
     * radius is a Number, so an Int or a Double is sent as its plain string form.
     */
    @GET("rtk/stations")
    fun getNearlyStations(
        @Query("key") key: String,
        @Query("mode") mode: Int,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radius: Number,
        @Query("type") type: Int
    ): Call<RtkApiResult<List<RTKStation>>>

    @GET("rtk/station")
    fun getStationInfo(
        @Query("key") key: String,
        @Query("station_id") stationId: Int,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<RtkApiResult<RTKStationInfo>>
}
