/*
 * Immutable record: emulator flag, contract and task guid and id, contract name, crop.
 */
package com.ralranix.agri.operation.record.model

data class Description(
        val emulator: Boolean,
        val contract_guid: String,
        val contract_id: Long,
        val task_guid: String,
        val task_id: Long,
        val contract_name: String,
        val crop: String
)
