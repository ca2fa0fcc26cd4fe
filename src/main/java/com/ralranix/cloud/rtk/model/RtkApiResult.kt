package com.ralranix.cloud.rtk.model

import com.ralranix.cloud.agri.model.XagApiResult

/**
 * The envelope of the RTK station API replies.
 */
class RtkApiResult<T> : XagApiResult<T>()
