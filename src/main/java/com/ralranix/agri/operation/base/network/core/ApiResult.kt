/*
 * Holds a response's status code, message and typed payload, all mutable.
 */
package com.ralranix.agri.operation.base.network.core

data class ApiResult<T>(
    var status: Int,
    var message: String,
    var data: T
)
