package com.ralranix.cloud.firmware

import com.ralranix.cloud.firmware.model.FirmwareQuery
import com.ralranix.cloud.firmware.model.FirmwareResultBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The firmware center: the newest firmware for each (mtkey, hardware) asked for.
 */
interface FirmwareApi {

    @POST("firmware/query")
    fun queryFirmware(
        @Query("user_guid") userGuid: String,
        @Header("token") accessToken: String,
        @Query("language") language: String,
        @Body queries: List<FirmwareQuery>
    ): Call<FirmwareResultBean>
}
