package com.ralranix.support.gis.dsm

import com.ralranix.agri.account.AccountManager
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.gis.XGisApi
import com.ralranix.cloud.gis.interceptor.GisSignatureInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * Fetches one DSM elevation tile (a .dsm file: 256-byte header, then 256 x 256 little-endian
 * floats) from the GIS service's tile call, signed like every other GIS request.
 */
class DSMService(private val userUuid: String = AccountManager.instance.user.guid) {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(GisSignatureInterceptor(XGisApi.config.clientId, XGisApi.config.clientSecret))
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Returns the tile's bytes, or null when the service has no tile there. Network errors are
     * thrown.
     */
    fun getData(zoom: Int, x: Int, y: Int): ByteArray? {
        val url = "${Cloud.baseUrl(XGisApi.config.baseUrl)}data/dsm.shtml?act=tile&userUuid=$userUuid&z=$zoom&x=$x&y=$y"
        val request = Request.Builder().url(url).post(ByteArray(0).toRequestBody(null)).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val bytes = response.body?.bytes() ?: return null
            return if (bytes.isEmpty()) null else bytes
        }
    }
}
