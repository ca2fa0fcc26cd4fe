package com.ralranix.cloud.util.header

/**
 * The app version and system build sent with every Auth and User API request.
 */
class DeviceHeader(val appVersion: String, val system: String)
