package com.ralranix.cloud.agri

import com.ralranix.cloud.agri.model.LoginBean
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.util.ClientConfig
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Sign-in: an account and its password give the access token that the other APIs are sent.
 */
interface AuthAPI {

    @FormUrlEncoded
    @POST("auth/login")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): Call<XagApiResult<LoginBean>>

    companion object {
        private val config = ClientConfig("https://auth.example/")

        fun getConfig(): ClientConfig = config
    }
}
