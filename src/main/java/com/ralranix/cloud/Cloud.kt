package com.ralranix.cloud

import android.content.Context
import com.ralranix.cloud.agri.AgriAPI
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.agri.UserAPI
import com.ralranix.cloud.amap.AMapApi
import com.ralranix.cloud.firmware.CVSApi
import com.ralranix.cloud.firmware.FCFirmwareApi
import com.ralranix.cloud.firmware.FirmwareApi
import com.ralranix.cloud.gis.TileApi
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.cloud.gis.XStationCameraApi
import com.ralranix.cloud.gis.interceptor.GisSignatureInterceptor
import com.ralranix.cloud.rtk.RTKApi
import com.ralranix.cloud.util.ClientConfig
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The cloud API clients, built by init from each API's settings.
 *
 * Where they connect: the "cloud.url" setting (a system property, e.g. http://127.0.0.1:8080/),
 * when given, is the base URL of every client, and so of every host the app calls; without it
 * each API keeps the base URL of its own settings.
 */
object Cloud {

    lateinit var AGRI: AgriAPI
    lateinit var AUTH: AuthAPI
    lateinit var XGIS: XGisApi
    lateinit var RTK: RTKApi
    lateinit var FCFIRMWARE: FCFirmwareApi
    lateinit var FIRMWARE: FirmwareApi
    lateinit var CVS: CVSApi
    lateinit var AMAP: AMapApi
    lateinit var TILE: TileApi
    lateinit var XStationCamera: XStationCameraApi

    /** The firmware center is the firmware API's query. */
    val FIRMWARE_CENTER: FirmwareApi
        get() = FIRMWARE

    lateinit var client: OkHttpClient
        private set

    private var logger: HttpLoggingInterceptor.Logger? = null
    private var context: Context? = null

    fun logger(logger: HttpLoggingInterceptor.Logger) {
        this.logger = logger
    }

    /**
     * The URL to call for a host that the code names as defaultUrl: the "cloud.url" setting when
     * given, else defaultUrl.
     */
    fun baseUrl(defaultUrl: String): String {
        val url = System.getProperty("cloud.url")
        if (url.isNullOrEmpty()) return defaultUrl
        return if (url.endsWith("/")) url else "$url/"
    }

    fun init(context: Context) {
        this.context = context.applicationContext
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
        logger?.let {
            builder.addInterceptor(HttpLoggingInterceptor(it).setLevel(HttpLoggingInterceptor.Level.BASIC))
        }
        client = builder.build()

        val agriConfig = AgriAPI.getConfig()
        AGRI = retrofit(agriConfig.baseUrl, clientHeaders(agriConfig)).create(AgriAPI::class.java)
        val authConfig = AuthAPI.getConfig()
        AUTH = retrofit(authConfig.baseUrl, clientHeaders(authConfig)).create(AuthAPI::class.java)
        val gis = XGisApi.config
        XGIS = retrofit(gis.baseUrl, GisSignatureInterceptor(gis.clientId, gis.clientSecret))
            .create(XGisApi::class.java)
        val other = retrofit(agriConfig.baseUrl)
        RTK = other.create(RTKApi::class.java)
        FCFIRMWARE = other.create(FCFirmwareApi::class.java)
        FIRMWARE = other.create(FirmwareApi::class.java)
        CVS = other.create(CVSApi::class.java)
        AMAP = other.create(AMapApi::class.java)
        TILE = other.create(TileApi::class.java)
        XStationCamera = other.create(XStationCameraApi::class.java)
    }

    /**
     * An Agri API client whose calls are made in a team's workspace.
     */
    fun createAgriApi(workspace: String, teamGuid: String): AgriAPI {
        val config = AgriAPI.getConfig()
        val team = Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("workspace", workspace)
                    .header("team-guid", teamGuid)
                    .build()
            )
        }
        return retrofit(config.baseUrl, clientHeaders(config), team).create(AgriAPI::class.java)
    }

    /**
     * The folder that downloads are written to.
     */
    fun downloadDir(): File {
        val dir = File(context!!.cacheDir, "download")
        dir.mkdirs()
        return dir
    }

    private fun clientHeaders(config: ClientConfig): Interceptor = Interceptor { chain ->
        val request = chain.request().newBuilder().header("client-id", config.clientId)
        config.deviceInfo?.let {
            request.header("app-version", it.appVersion).header("device-system", it.system)
        }
        chain.proceed(request.build())
    }

    private fun retrofit(defaultUrl: String, vararg interceptors: Interceptor): Retrofit {
        val builder = client.newBuilder()
        interceptors.forEach { builder.addInterceptor(it) }
        return Retrofit.Builder()
            .baseUrl(baseUrl(defaultUrl))
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
