package com.xa.xdk.update.smarttank.util

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface BluetoothFirmwareApi {
    /** Streams the firmware file at [url] (a full URL). */
    @Streaming
    @GET
    fun downloadFirmwareFile(@Url url: String): Call<ResponseBody>
}
