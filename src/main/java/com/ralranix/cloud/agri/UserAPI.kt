package com.ralranix.cloud.agri

import com.ralranix.cloud.util.ClientConfig

/**
 * The user-profile API; the app sets its client settings, and no call of it is made yet.
 */
interface UserAPI {

    companion object {
        private val config = ClientConfig("https://user.example/")

        fun getConfig(): ClientConfig = config
    }
}
