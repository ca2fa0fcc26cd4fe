package com.ralranix.cloud.firmware

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Flight-controller firmware: the newest release for an aircraft (a text reply of VERSION:,
 * FIRMWARE:, USER_CONFIG: and DESCRIPTION: lines), and the download of any firmware file.
 */
interface FCFirmwareApi {

    @GET("firmware/fc")
    fun getFCFirmware(@QueryMap option: Map<String, String>): Call<ResponseBody>

    @Streaming
    @GET
    fun downloadFirmware(@Url url: String): Call<ResponseBody>
}
