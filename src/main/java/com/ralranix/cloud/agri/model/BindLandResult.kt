package com.ralranix.cloud.agri.model

/**
 * The lands that a bind added to the contract.
 */
class BindLandResult {
    var fields: List<String> = ArrayList()
}
