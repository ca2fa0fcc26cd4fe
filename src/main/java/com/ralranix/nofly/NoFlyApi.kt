/*
 * Fetches areas and whitelists from the no-fly service over HTTP GET and parses the JSON replies
 * with Gson. Both public calls go through get, which appends a relative path to baseUrl. get
 * treats any status other than 200 as an IOException and always disconnects afterwards.
 */
package com.ralranix.nofly

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralranix.nofly.model.NoFlyArea
import com.ralranix.nofly.model.NoFlyWhite
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The no-fly service: GET {baseUrl}areas?page=N answers {"version", "pages", "areas": [...]};
 * GET {baseUrl}whitelist?accessId=ID answers a list of entries.
 */
internal class NoFlyApi(private val baseUrl: String) {
    private val gson = Gson()

    class AreaPage(var version: Int = 0, var pages: Int = 0, var areas: List<NoFlyArea> = emptyList())

    /**
     * The page number goes into the query unencoded; the caller walks pages from 1.
     */
    fun getAreas(page: Int): AreaPage =
        gson.fromJson(get("areas?page=$page"), AreaPage::class.java)

    fun getWhitelist(accessId: String): List<NoFlyWhite> {
        val type = object : TypeToken<List<NoFlyWhite>>() {}.type
        // The access id is URL-encoded, and a JSON body of null yields an empty list.
        return gson.fromJson<List<NoFlyWhite>>(get("whitelist?accessId=" + URLEncoder.encode(accessId, "UTF-8")), type)
            ?: emptyList()
    }

    private fun get(path: String): String {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 20000
            // Reading responseCode sends the request, so connection and read failures surface here
            // as IOException.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("no-fly service answered ${connection.responseCode} for $path")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on both success and failure, so no connection stays open.
            connection.disconnect()
        }
    }
}
