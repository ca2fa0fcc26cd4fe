/*
 * Exposes contract data to the UI in two independent ways. syncContracts asks the data repository
 * to sync on the disk executor and reports LOADING, SUCCESS or FAIL through LiveData.
 * queryContracts pages stored ContractData rows and converts each one into a Contract. The
 * repository is looked up from ServerRegistry on every access rather than kept in a field.
 */
package com.ralranix.agri.mapping.ui.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.ralranix.agri.mapping.app.AppExecutors
import com.ralranix.agri.mapping.database.entity.ContractData
import com.ralranix.agri.mapping.datarepo.DataRepository
import com.ralranix.agri.mapping.model.Contract
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState

class ContractViewModel : ViewModel() {
    private val appExecutors = AppExecutors()
    /**
     * Because the getter runs on each access, a repository replaced in ServerRegistry is picked up
     * by the next call.
     */
    private val dataRepos: DataRepository
        get() = ServerRegistry.getInstance().dataRepo

    /**
     * Unlike AiTaskViewModel, a failure here posts false as data along with the exception.
     */
    fun syncContracts(): MutableLiveData<RequestResult<Boolean>> {
        val result = MutableLiveData<RequestResult<Boolean>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING, null, null))
                dataRepos.syncContracts()
                result.postValue(RequestResult(RequestState.SUCCESS, null, true))
            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e, false))
            }
        }
        return result
    }

    fun queryContracts(): LiveData<PagedList<Contract>> {
        // The mapping runs on each row as pages load, not for the whole table up front; the !!
        // throws if a null row reaches it.
        val factory = dataRepos.queryContracts().map(object : Function<ContractData?, Contract> {
            override fun apply(contractData: ContractData?): Contract {
                val contract = Contract()
                // Fields are copied one-for-one, renaming camelCase entity fields to the model's
                // snake_case ones.
                contract.address = contractData!!.address
                contract.area_size = contractData.areaSize
                contract.crop = contractData.crop
                contract.description = contractData.description
                contract.start_at = contractData.startAt
                contract.end_at = contractData.endAt
                contract.guid = contractData.guid
                contract.id = contractData.id
                contract.lat = contractData.lat
                contract.lng = contractData.lng
                contract.name = contractData.name
                contract.range = contractData.range
                contract.spray_area_size = contractData.sprayAreaSize
                contract.survey_area_size = contractData.surveyAreaSize
                contract.unit_price = contractData.unitPrice
                contract.update_microts = contractData.updateMicrots
                contract.user_uid = contractData.userUid
                return contract
            }
        })
        // Page size and prefetch distance are both 10, so the next page of 10 is requested once
        // the visible position comes within 10 items of the end of the loaded data.
        val config = PagedList.Config.Builder()
                .setPageSize(DEFAULT_NETWORK_PAGE_SIZE)
                .setPrefetchDistance(DEFAULT_NETWORK_PAGE_SIZE).build()
        // The returned LiveData emits a new PagedList whenever the underlying data source is
        // invalidated.
        return LivePagedListBuilder(factory, config).build()
    }

    companion object {
        /**
         * Used as both the page size and the prefetch distance for the local paged query.
         */
        private const val DEFAULT_NETWORK_PAGE_SIZE = 10
    }
}
