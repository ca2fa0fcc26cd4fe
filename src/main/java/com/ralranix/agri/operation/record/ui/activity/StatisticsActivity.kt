/*
 * Sets the home URL of the inherited web activity to a statistics page whose query carries the
 * current access token and device language.
 */
package com.ralranix.agri.operation.record.ui.activity

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.webapp.WebActivity
import com.ralranix.cloud.Cloud

import java.util.Locale

class StatisticsActivity : WebActivity(){

    override fun onStart() {
        super.onStart()
        val accessToken = AccountManager.getInstance().user.accessToken
        // The URL is rebuilt on every onStart, so a new token or locale is picked up, e.g.
        // lang=en.
        val lang = Locale.getDefault().getLanguage()
        val stringBuilder = StringBuilder(Cloud.baseUrl("https://app.example/") + "pm/v4/#/statistics?").apply {
            append("src=%2Fwechat%2Fv4%2Fstatistics&")
            append("token=$accessToken&")
            append("lang=${lang}")
        }
        setHomeUrl(stringBuilder.toString())
    }
}
