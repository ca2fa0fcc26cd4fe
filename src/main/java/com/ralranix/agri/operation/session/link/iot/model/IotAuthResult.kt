package com.ralranix.agri.operation.session.link.iot.model

/**
 * The relay's answer to the sign-in; cause is set when it was refused.
 */
class IotAuthResult {
    var result: String? = null
    var cause: String? = null
}
