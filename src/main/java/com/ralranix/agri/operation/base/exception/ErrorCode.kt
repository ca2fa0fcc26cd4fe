/*
 * Groups integer error codes in two nested objects. Request holds app-level codes 4301 to 4305,
 * and Http holds standard HTTP status codes.
 */
package com.ralranix.agri.operation.base.exception

object ErrorCode {

    object Request {
        const val ERROR_ACCESS_TOKEN = 4301
        const val ERROR_REFRESH_TOKEN = 4302
        const val ERROR_LOGIN = 4303
        const val ERROR_LOGIN_EXPIRE = 4304
        const val CLIENT_EXPIRED = 4305
    }

    /**
     * ExceptionHandle compares these values with the code from retrofit's HttpException.code(),
     * but it does not check every one of them.
     */
    object Http {
        const val UNAUTHORIZED = 401
        const val REQUEST_TIMEOUT = 408
        const val INTERNAL_SERVER_ERROR = 500
        const val FORBIDDEN = 403
        const val NOT_FOUND = 404
        const val BAD_GATEWAY = 502
        const val SERVICE_UNAVAILABLE = 503
        const val GATEWAY_TIMEOUT = 504
    }

}
