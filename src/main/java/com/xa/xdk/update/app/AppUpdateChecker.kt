/*
 * Queries the update service once per checkUpdate call and turns the JSON reply into one of three
 * callbacks. checkUpdate cancels any earlier request, builds the query URL from the package, app
 * key and installed version code, and enqueues it. The OkHttp callback thread then parses the
 * reply with parse and compares version codes. cancelCheckUpdate aborts the pending call so its
 * failure is not reported.
 */
package com.xa.xdk.update.app

import com.ralranix.cloud.Cloud
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.xa.xdk.update.app.model.AppUpdateInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Asks the app update service for the newest release of [packageName] (registered under
 * [appKey]) and reports it when its version code is above the installed one.
 *
 * Request: GET {BASE_URL}app/update?package=..&appKey=..&versionCode=.. with the user's token in
 * the "token" header. Reply: {"status": 200, "data": AppUpdateInfo or null}.
 */
class AppUpdateChecker(val packageName: String, val appKey: String, var token: String = "") : IAppUpdateChecker {

    companion object {
        /** Base URL of the update service: the "cloud.url" setting when given. */
        @JvmStatic
        var BASE_URL = Cloud.baseUrl("https://update.acme.example/")

        private val client = OkHttpClient()
    }

    private var call: Call? = null

    override fun checkUpdate(versionCode: Int, callback: IAppUpdateChecker.Callback) {
        // Only one check is in flight per checker; starting a new one silences the earlier one.
        cancelCheckUpdate()
        val url = (BASE_URL + "app/update").toHttpUrl().newBuilder()
            .addQueryParameter("package", packageName)
            .addQueryParameter("appKey", appKey)
            .addQueryParameter("versionCode", versionCode.toString())
            .build()
        val request = Request.Builder().url(url).header("token", token).build()
        call = client.newCall(request).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A cancelled call also ends in onFailure; the isCanceled check filters it
                    // out, so cancelling produces no callback.
                    if (!call.isCanceled()) callback.onCheckUpdateError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val info = response.use { parse(it) }
                        // Only a strictly higher version code counts. With 120 installed, a server
                        // value of 120 gives onNoUpdateAvailable and 121 gives onUpdateAvailable;
                        // a null data field also means no update.
                        if (info != null && info.versionCode > versionCode) {
                            callback.onUpdateAvailable(info)
                        } else {
                            callback.onNoUpdateAvailable()
                        }
                    } catch (e: Exception) {
                        // HTTP and parse errors, including a malformed JSON body, arrive here
                        // instead of escaping the callback thread.
                        callback.onCheckUpdateError(e)
                    }
                }
            })
        }
    }

    private fun parse(response: Response): AppUpdateInfo? {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        val json = Gson().fromJson(response.body?.string() ?: "", JsonObject::class.java)
        // A missing status reads as 0 and is rejected like any status other than 200, with the
        // server's message in the error.
        val status = json.get("status")?.asInt ?: 0
        if (status != 200) throw IOException("status $status: ${json.get("message")}")
        val data = json.get("data")
        // An absent data key and an explicit JSON null both mean there is no newer release.
        if (data == null || data.isJsonNull) return null
        return Gson().fromJson(data, AppUpdateInfo::class.java)
    }

    override fun cancelCheckUpdate() {
        call?.cancel()
        call = null
    }
}
