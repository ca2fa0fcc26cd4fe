/*
 * Mutable holder for a Retrofit call with cancel, finish and progress tracking.
 */
package com.ralranix.agri.mapping.model

import retrofit2.Call

class CallState {
    var isCancel = false
    var isFinish = false
    var call: Call<*>? = null
    var progress: Long = 0
    var remain: Long = 0
}
