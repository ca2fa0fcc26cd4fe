package com.ralranix.cloud.agri.model

/**
 * The lands that an unbind removed from the contract.
 */
class CancelShapeLandResult {
    var fields: List<String> = ArrayList()
}
