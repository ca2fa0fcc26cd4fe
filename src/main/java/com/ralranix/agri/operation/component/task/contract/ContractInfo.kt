/*
 * Holds one contract's guid, numeric id, name and land count; a null guid marks it empty.
 */
package com.ralranix.agri.operation.component.task.contract

data class ContractInfo(
    var guid: String?,
    var id: Long,
    var name: String?,
    var landCount: Int = 0) {

    fun isEmpty(): Boolean {
        return guid == null
    }

    override fun toString(): String {
        return "ContractInfo(name=$name, id=$id, guid=$guid, landCount=$landCount)"
    }

}
