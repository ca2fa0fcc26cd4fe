package com.ralranix.agri.common

/**
 * An error of the app's own logic, with the code that tells its cause.
 */
open class AppException @JvmOverloads constructor(
    val errorCode: Int,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
