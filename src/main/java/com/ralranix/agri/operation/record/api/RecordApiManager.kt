package com.ralranix.agri.operation.record.api

import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.AgriAPI
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The record service client, on the Agri host (the "cloud.url" setting when given), made on first use
 * after Cloud.init.
 */
object RecordApiManager {
    @get:JvmName("recordApi")
    val recordAPI: RecordAPI by lazy {
        Retrofit.Builder()
            .baseUrl(Cloud.baseUrl(AgriAPI.getConfig().baseUrl))
            .client(Cloud.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RecordAPI::class.java)
    }

    @JvmStatic
    fun getRecordAPI(): RecordAPI = recordAPI
}
