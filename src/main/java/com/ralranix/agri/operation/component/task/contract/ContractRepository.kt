/*
 * Turns the contract DAO's paged queries into LiveData<PagedList> streams through
 * LivePagedListBuilder. The full list and the search differ only in their DAO source and page
 * size.
 */
package com.ralranix.agri.operation.component.task.contract

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity

class ContractRepository {

    /**
     * The page size comes from the caller and goes straight into the paging config.
     */
    fun getContractList(pageSize:Int): LiveData<PagedList<ContractEntity>> {

        val config = PagedList.Config.Builder()
            .setPageSize(pageSize)
            .build()
        return LivePagedListBuilder(
            PrivateDB.getDatabase().contractDao().all(),
            config
        ).build()
    }

    /**
     * Search uses a fixed page size of 30, and key is passed to searchContract unchanged.
     */
    fun searchContracts(key: String): LiveData<PagedList<ContractEntity>> {
        val config = PagedList.Config.Builder()
            .setPageSize(30)
            .build()
        return LivePagedListBuilder(
            PrivateDB.getDatabase().contractDao().searchContract(key),
            config
        ).build()
    }
}
