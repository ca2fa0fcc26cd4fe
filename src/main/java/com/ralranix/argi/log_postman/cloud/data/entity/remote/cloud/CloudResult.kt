/*
 * Holds an integer status and a text message as one immutable value.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.cloud

data class CloudResult(val status: Int, val message: String)
