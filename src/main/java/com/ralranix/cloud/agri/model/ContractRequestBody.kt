package com.ralranix.cloud.agri.model

/**
 * One page request of the contract sync; position is the cursor the previous page returned.
 */
class ContractRequestBody(
    var position: Long,
    var type: Int = 0,
    var version: Int = 2,
    var keyword: String? = null
)
