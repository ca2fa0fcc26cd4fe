/*
 * Exposes contract and land data to the UI by forwarding each call to ContractRepository or
 * LandRepository. Every paged list it requests uses a page size of 30.
 */
package com.ralranix.agri.operation.component.task.contract

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.ralranix.agri.operation.base.base.BaseViewModel
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.agri.operation.component.task.land.LandRepository
import com.ralranix.cloud.agri.model.BindLandResult
import com.ralranix.cloud.agri.model.CancelShapeLandResult
import com.ralranix.cloud.agri.model.ShareLandBody

class ContractLandViewModel(application: Application) : BaseViewModel(application) {
    private val contractRepo = ContractRepository()
    /**
     * Created on first use, so screens that only touch contracts never build a LandRepository.
     */
    private val landRepo by lazy { LandRepository() }

    fun getContractList(): LiveData<PagedList<ContractEntity>> {
        return contractRepo.getContractList(30)
    }

    fun searchContract(key: String?): LiveData<PagedList<ContractEntity>> {
        val name = key
        // A null or empty key falls back to the full paged contract list instead of running a
        // search.
        return if (name == null || TextUtils.isEmpty(name)) {
            getContractList()
        } else {
            contractRepo.searchContracts(name)
        }
    }

    fun getContractLandList(guid: String):LiveData<PagedList<ILand>> {
        return landRepo.getContractLandList(30, guid)
    }

    fun getLandList():LiveData<PagedList<LandEntity>> {
        return landRepo.getLandList(30)
    }
    /**
     * Binding goes through the repository's share call with the same body.
     */
    fun bindLand(body: ShareLandBody): LiveData<Resource<BindLandResult>> {
        return landRepo.shareLand(body)
    }

    @Deprecated(message = "老的需求地块删除逻辑，不需要再用")
    fun cancelBindLand(body: ShareLandBody): LiveData<Resource<CancelShapeLandResult>> {
        return landRepo.cancelShareLand(body)
    }
}
