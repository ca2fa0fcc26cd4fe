/*
 * Data holds latitude, longitude and altitude, fixed at construction. Its address parts start null
 * and can be filled in later; id and status_code are handed to JsMessage.
 */
package com.ralranix.agri.webapp.model

/**
 * A location sent to the page through onAppLocationChanged.
 */
class JsLocationMessage(
    id: Int,
    status_code: Int,
    var data: Data,
    val tag: String
) : JsMessage(id = id, status_code = status_code) {

    class Data(
        val latitude: Double,
        val longitude: Double,
        val altitude: Double
    ) {
        var address: String? = null
        var province: String? = null
        var city: String? = null
        var district: String? = null
        var street: String? = null
    }
}
