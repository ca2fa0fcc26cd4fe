package com.ralranix.cloud.agri.model

/**
 * The envelope of every Agri API reply: status 200 carries data, any other status an error message.
 */
open class XagApiResult<T> {
    var status: Int = 0
    var message: String? = null
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T
}
