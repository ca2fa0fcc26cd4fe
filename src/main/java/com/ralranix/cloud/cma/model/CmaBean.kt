package com.ralranix.cloud.cma.model

/**
 * A weather image: where to download it and the corners it covers, [[lat, lng] top-left,
 * [lat, lng] bottom-right].
 */
class CmaBean {
    var url: String = ""
    var bounds: List<List<Double>> = ArrayList()
}
