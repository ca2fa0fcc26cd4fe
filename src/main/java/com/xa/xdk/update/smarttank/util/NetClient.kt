package com.xa.xdk.update.smarttank.util

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * One Retrofit client for the smart-tank firmware calls; the calls carry full URLs, so the base
 * URL is only Retrofit's required default.
 */
class NetClient(baseUrl: String) {
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        )
        .build()

    fun <T> createApiObject(cls: Class<T>): T = retrofit.create(cls)

    class NetClientManager {
        val netClient = NetClient("http://localhost/")
    }

    object NetClientSingleManager {
        val netClientManager = NetClientManager()
    }
}
