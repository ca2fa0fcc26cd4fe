package com.ralranix.cloud.agri.exception

import com.ralranix.cloud.exception.ApiException

/**
 * An Agri API reply whose status is not 200.
 */
open class AgriApiException(code: Int, message: String?) : ApiException(code, message)
