/*
 * Signs each request that passes through it. The signed text joins the current millisecond time, a
 * random noise value and the client secret, and Magic.sha1 hashes it. clientId, noise, timestamp
 * and signature are then appended as query parameters.
 */
package com.ralranix.cloud.gis.interceptor

import com.ralranix.cloud.util.Magic
import java.util.Random
import okhttp3.Interceptor
import okhttp3.Response

class GisSignatureInterceptor(
    val clientId: String,
    val clientSecret: String
) : Interceptor {

    private val random = Random()

    override fun intercept(chain: Interceptor.Chain): Response {
        val timestamp = System.currentTimeMillis()
        // nextInt(65535) gives 0 to 65534; with timestamp 1000, noise 42 and secret s, the signed
        // text is 100042s.
        val noise = random.nextInt(65535)

        val sb: StringBuilder = StringBuilder()
        sb.append(timestamp)
        sb.append(noise)
        sb.append(clientSecret)

        val signature = Magic.sha1(sb.toString())

        val timestampStr: String = timestamp.toString()
        val noiseStr: String = noise.toString()

        val newUrl = chain.request().url.newBuilder()
            .addQueryParameter("clientId", clientId)
            .addQueryParameter("noise", noiseStr)
            .addQueryParameter("timestamp", timestampStr)
            .addQueryParameter("signature", signature)
            .build()
        val newRequest = chain.request().newBuilder().url(newUrl).build()
        return chain.proceed(newRequest)
    }
}
