/*
 * Throws a NullPointerException for a missing ApiResult, and a CloudApiException carrying its
 * status and message when the status differs from the expected one; it is deprecated because
 * interceptors now do this check.
 */
package com.ralranix.agri.operation.base.util

import com.ralranix.agri.operation.base.exception.CloudApiException
import com.ralranix.agri.operation.base.network.core.ApiResult

@Deprecated("在拦截器实现了，不在需要")
object ServiceUtil {

    @Throws(CloudApiException::class)
    fun checkApiResult(result: ApiResult<*>?, expectStatus: Int) {
        if (result == null) throw NullPointerException("ApiResult == null")
        if (result.status!= expectStatus) throw CloudApiException(result.status, result.message)
    }


}
