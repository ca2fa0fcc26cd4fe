/*
 * Stages of a RequestResult: LOADING first, then SUCCESS or FAIL.
 */
package com.ralranix.cloud.util

enum class RequestState {
    LOADING, SUCCESS, FAIL
}
