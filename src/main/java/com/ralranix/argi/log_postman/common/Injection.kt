package com.ralranix.argi.log_postman.common

import com.ralranix.cloud.Cloud
import android.content.Context
import com.ralranix.argi.log_postman.cloud.data.api.Api
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object Injection {
    /** Base URL of the log repository service: the "cloud.url" setting when given. */
    var BASE_URL = Cloud.baseUrl("https://log.acme.example/")

    /** Where zip files are uploaded (a multipart form with token, key and file). */
    var UPLOAD_URL = Cloud.baseUrl("https://upload.acme.example/")

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    fun provideApi(context: Context): Api {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }
}
