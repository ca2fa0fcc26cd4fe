package com.ralranix.cloud.agri.model

/**
 * Lands (by guid) to add to a contract.
 */
class ShareToContractBody(var contract_guid: String, var field_guids: List<String>)
