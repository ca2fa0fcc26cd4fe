package com.ralranix.cloud.util

import com.ralranix.cloud.util.header.DeviceHeader

/**
 * The settings of one API client, read by Cloud.init. baseUrl is replaced by the "cloud.url"
 * setting when that is given (see Cloud.baseUrl).
 */
class ClientConfig(var baseUrl: String) {
    var clientId: String = ""
    var clientSecret: String = ""
    var deviceInfo: DeviceHeader? = null
}
